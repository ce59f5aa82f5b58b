/*
 * Continuation from a Void input to a list of objects; it creates a fresh ArrayList inside then
 * and keeps no fields between calls.
 */
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.Continuation;

import java.util.ArrayList;
import java.util.List;

final class ListContinuation implements Continuation<Void, List<Object>> {
    ListContinuation() {
    }

    @Override
    public final List<Object> then() {
        new ArrayList();
        throw null;
    }
}
