/*
 * Supplies a Page for each position index that callers request.
 */
package com.mideto;

public interface PageProvider {
    Page get(int pos);
}
