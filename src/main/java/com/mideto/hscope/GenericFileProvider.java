package com.mideto.hscope;

import com.mideto.BaseFileProvider;

/**
 * Subclass with no body of its own; all behaviour comes from BaseFileProvider.
 */
public class GenericFileProvider extends BaseFileProvider {
}
