package com.mideto;

public abstract class SoundEngine {
}
