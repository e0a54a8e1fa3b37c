package mojo;

/**
 * A 3D vector. Matrix's class initializer creates three and keeps none, so it needs no members.
 */
public final class Vec {

}
