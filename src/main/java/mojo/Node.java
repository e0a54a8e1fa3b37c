package mojo;

/**
 * A loadable object that takes messages; entities are nodes.
 */
public class Node extends Loadable {

  public void onMessage(final int what, final Object data) {
  }

  /**
   * Called when the node's state has been reset from another one.
   */
  public void refresh() {
  }
}
