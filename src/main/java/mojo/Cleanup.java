package mojo;

/**
 * Work registered with Platform.registerCleanup; it runs on the game thread once its object has
 * been collected, so it must not refer to that object.
 */
public interface Cleanup {

  void run();
}
