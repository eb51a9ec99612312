package app.remoteconfig;

import java.util.function.Consumer;

/** Acts on a matched listener connection of the service: mode 1 removes it. */
public final class ListenerCallback implements Consumer<Object> {
  public final RemoteConfigStub stub;
  public final int mode;
  public final Object value;

  public ListenerCallback(RemoteConfigStub stub, int mode, Object value) {
    this.stub = stub;
    this.mode = mode;
    this.value = value;
  }

  /**
   * Only mode 1 acts; any other mode leaves the service's connections untouched.
   */
  @Override public void accept(Object connection) {
    if (mode == 1) {
      // Removes by equals, so the given connection must be the one stored.
      stub.service.connections.remove(connection);
    }
  }
}
