package com.mideto;

/** Owner of an activity's observers. */
public interface ActivityOwner {
}
