package app.core;

/**
 * 可逆
 */
public interface ReverseConverter<In, Out> {
    /**
     *
     * @param output in, the result of a call to convert()
     * @return the data of same type as the parameter to convert()
     */
    public In reverse(Out output);
}
