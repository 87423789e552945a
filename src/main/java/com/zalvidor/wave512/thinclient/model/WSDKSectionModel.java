/*
 * Pairs a header string with an untyped list of items; both start null until set, so readers must
 * handle null.
 */
package com.zalvidor.wave512.thinclient.model;

import java.util.ArrayList;

public class WSDKSectionModel
{
  private String header;

  private ArrayList listModel;

  public WSDKSectionModel ()
  {
    header = null;

    listModel = null;
  }

  public String getHeader()
  {
    return header;
  }

  public void setHeader( String header )
  {
    this.header = header;
  }

  public ArrayList getListModel()
  {
    return listModel;
  }

  public void setListModel( ArrayList listModel )
  {
    this.listModel = listModel;
  }
}
