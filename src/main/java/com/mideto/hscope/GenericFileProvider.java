package com.mideto.hscope;

import androidx.core.content.FileProvider;

/**
 * Subclass with no body of its own; all behaviour comes from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
