/*
 * Gives subclasses a two-way cursor over positions 0 to size minus one: a subclass supplies the
 * element for an index through a(int), and the navigation methods move the cursor b without
 * letting it pass 0 or a.
 */
package com.google.android.gms.internal.d;

import java.util.NoSuchElementException;

/** 根据索引返回[0, size)范围内元素 */
abstract class v extends j {
    private final int a;
    private int b;

    protected abstract Object a(int index);

    @Override
    public final boolean hasNext() {
        return b < a;
    }

    @Override
    public final boolean hasPrevious() {
        return b > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return a(b++);
    }

    @Override
    public final int nextIndex() {
        return b;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Decrementing before the lookup means next() then previous() return the same element:
        // with b at 2, next gives a(2) and leaves 3, and previous gives a(2) again.
        return a(--b);
    }

    @Override
    public final int previousIndex() {
        return b - 1;
    }

    /** 构造迭代器，并指定列表大小 */
    protected v(int size, int position) {
        t.b(position, size, "index");
        this.a = size;
        this.b = position;
    }
}
