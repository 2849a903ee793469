package com.gartaria.android.device.relay;

import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;

import java.util.Observable;

/**
 * State of a relay (running or stopped, both ends, command counters, last error). Observers
 * added with addObserver are told of every change.
 */
public class RelayServiceInfoModel extends Observable {
  public enum State { RUNNING, STOPPED }

  /** One end of the relay: its protocol's connection state. */
  public static class EndpointInfo {
    /**
     * An endpoint reads DISCONNECTED until a protocol is set on it.
     */
    public ConnectionState state = ConnectionState.DISCONNECTED;
  }

  public final EndpointInfo sourceInfo = new EndpointInfo();
  public final EndpointInfo targetInfo = new EndpointInfo();
  private State state = State.STOPPED;
  private RelayServiceException lastError;
  private int commandReceivedByRelayCount;
  private int commandSentToTargetCount;

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
    notifyObservers();
  }

  public RelayServiceException getLastError() {
    return lastError;
  }

  public void setLastError(RelayServiceException lastError) {
    // Passing null clears the recorded error and still notifies observers.
    this.lastError = lastError;
    notifyObservers();
  }

  public void setSourceProtocol(ComProtocol protocol) {
    setEndpoint(sourceInfo, protocol);
  }

  public void setTargetProtocol(ComProtocol protocol) {
    setEndpoint(targetInfo, protocol);
  }

  private void setEndpoint(EndpointInfo info, ComProtocol protocol) {
    // This copies the state at call time. Later changes in the protocol are not seen until this is
    // called again.
    info.state = protocol.getConnectionStatus();
    notifyObservers();
  }

  public int getCommandReceivedByRelayCount() {
    return commandReceivedByRelayCount;
  }

  public void incrementCommandReceivedByRelayCount() {
    // Observers are notified synchronously on the caller's thread, once per increment.
    commandReceivedByRelayCount++;
    notifyObservers();
  }

  public int getCommandSentToTargetCount() {
    return commandSentToTargetCount;
  }

  public void incrementCommandSentToTargetCount() {
    commandSentToTargetCount++;
    notifyObservers();
  }

  /** Marks the model changed first, so callers that edit the public fields can notify too. */
  @Override
  public void notifyObservers() {
    setChanged();
    // super.notifyObservers clears the changed flag, so each call notifies exactly once.
    super.notifyObservers();
  }
}
