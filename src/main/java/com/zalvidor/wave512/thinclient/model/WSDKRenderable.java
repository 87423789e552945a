/*
 * Base for listable model items: a shared name plus a per-subclass integer type code.
 */
package com.zalvidor.wave512.thinclient.model;

public abstract class WSDKRenderable
{
  protected String name;

  public abstract String getName();

  public abstract void setName( String name );

  public abstract int getRenderableType();
}
