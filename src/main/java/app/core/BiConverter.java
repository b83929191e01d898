package app.core;

/**
 * Converter in both directions
 */
public interface BiConverter<In, Out> extends Converter<In, Out>, ReverseConverter<In, Out> {
    /**
     * Redeclared so that reverse undoes convert between the same In and Out.
     */
    @Override
    In reverse(Out output);
}
