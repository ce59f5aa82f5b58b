package com.mideto;

public class DefaultSession extends SessionController {}
