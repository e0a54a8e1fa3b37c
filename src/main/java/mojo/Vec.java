package mojo;

/**
 * 3D vector of 16.16 fixed-point components.
 */
public final class Vec {

  public int x, y, z;

}
