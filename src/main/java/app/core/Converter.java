package app.core;

/**
 * In -> Out Converter
 */
public interface Converter<In, Out> {
    /**
     * Maps one input to one output; BiConverter adds the inverse direction.
     */
    public Out convert(In input);
}
