package collection;

import java.util.Iterator;

public interface Lookup extends Iterable<Object> {
    Iterator<Object> iteratorFrom(Object key);

    interface Cursor extends Iterator<Object> {
    }
}
