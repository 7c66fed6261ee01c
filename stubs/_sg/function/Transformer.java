// Plain stand-in: the one-argument function type that sequences/* needs.
package _sg.function;

public interface Transformer<T, R> {
    R transform(T value);
}
