/*
 * Keeps one process-wide map from each event to its registration session state, so that callers
 * can look up an event's state and find pending registrations that overlap another event. The map
 * is a ConcurrentHashMap, so reads and writes from several threads need no extra locking; the
 * singleton accessor is synchronized.
 */
package com.selbero.azimov.registration;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.RegistrationSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controller for registration/event state.
 */
public class RegistrationController {

  private static RegistrationController instance;

  /**
   * The keys are events, so lookups depend on Event's equals and hashCode; ConcurrentHashMap
   * rejects null keys and values, so both event and state must be non-null.
   */
  private Map<Event, RegistrationSession.STATE> registrationStates = new ConcurrentHashMap<>();

  private RegistrationController() {
  }

  /**
   * Lazily creates the single instance on the first call; after reset, the next call builds a new
   * one with an empty map.
   */
  public synchronized static RegistrationController getInstance() {
    if (instance == null) {
      instance = new RegistrationController();
    }
    return instance;
  }

  /**
   * Only the static reference is dropped; callers still holding the old instance keep its map.
   */
  public synchronized void reset(){
    synchronized (RegistrationController.class) {
      instance = null;
    }
  }

  /**
   * Returns null for an event that never had a state set.
   */
  public RegistrationSession.STATE getState(Event event) {
    return registrationStates.get(event);
  }

  // Returns the first pending event that overlaps the given one.
  public Event findPendingEvent(Event event) {
    // ConcurrentHashMap has no defined iteration order, so with several overlapping pending
    // events, any one of them may be returned.
    for (Map.Entry<Event, RegistrationSession.STATE> entry : registrationStates.entrySet()) {
      if (RegistrationSession.STATE.PENDING.equals(entry.getValue())) {
        Event eventKey = entry.getKey();
        if (eventKey.isOverlapping(event)) {
          return eventKey;
        }
      }
    }
    return null;
  }

  public void setState(Event event, RegistrationSession.STATE state) {
    // A null event is ignored silently instead of reaching the map, which would throw.
    if (event != null) {
      registrationStates.put(event, state);
    }
  }

}
