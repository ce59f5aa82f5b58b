package com.mideto;

public class EmptyMarker {
}
