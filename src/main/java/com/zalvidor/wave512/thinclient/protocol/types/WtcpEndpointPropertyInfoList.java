package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.IWtcSortable;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

import java.util.Enumeration;

/**
 * List of WtcpEndpointPropertyInfo elements, read from the stream but never written back to it.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class WtcpEndpointPropertyInfoList extends WtcpList implements IWtcpReceivable, IWtcSortable {
	/**
	 * Creates an empty <code>WtcpEndpointPropertyInfoList</code>.
	 */
	public WtcpEndpointPropertyInfoList() {
		super(WtcpEndpointPropertyInfo.class);
	}

	/**
	 * Creates a <code>WtcpEndpointPropertyInfoList</code> from a given <code>Enumeration</code>.
	 * 
	 * @param enumeration The <code>Enumeration</code> containing the initial objects to
	 *        be added.
	 */
	public WtcpEndpointPropertyInfoList(Enumeration enumeration) {
		this();
		addElements(enumeration);
	}

	/**
	 * Creates a <code>WtcpEndpointPropertyInfoList</code> that will read from the given
	 * <code>IWtcMemoryStream</code>.
	 * 
	 * @param inputStream Data stream containing client's data.
	 */
	public WtcpEndpointPropertyInfoList(IWtcMemoryStream inputStream) {
		this();
		loadNetworkToHostOrder(inputStream);
	}

	/* Implements <code>IWtcpReceivable</code>. */
	public void loadNetworkToHostOrder(IWtcMemoryStream inputStream) {
		// A 16-bit element count comes first; zero or a negative count adds no elements.
		short count = inputStream.readInt16();

		for (int i = 0; i < count; i++) {
			// Each element consumes its own bytes, so the elements are read one after another in
			// stream order.
			addElement(new WtcpEndpointPropertyInfo(inputStream));
		}
	}

	/* @see IWtcSortable#sort */
	public void sort() {
	}

	/* @see IWtcSortable#getComparator */
	public WtcComparatorPlatform getComparator() {
		return null;
	}
}
