/*
 * Holds one help line's parameter, description and rank. Instances sort by rank, then by parameter
 * name, and each prints itself through a format string that all instances share.
 */
package com.sap.jpaas.infrastructure.console.help.ordering;

public class ParameterOrder implements Comparable<ParameterOrder> {
    private final static int DEFAULT_PARAM_LENGTH = 20;

    /**
     * This field is static, so setParameterFormatStringMaxLength changes how every existing and
     * later instance prints.
     */
    private static String formatString = getFormatString(DEFAULT_PARAM_LENGTH);
    private String parameter;
    private String description;
    private int rank;


    public static void setParameterFormatStringMaxLength(int parameterLength) {
        formatString = getFormatString(parameterLength);
    }


    private static String getFormatString(int paramLength) {
        // For example, length 20 gives "   %-20s   %s": three spaces, the parameter padded on the
        // right to 20 characters, three spaces, then the description. A longer parameter is
        // printed whole, not cut.
        return "   %-" + paramLength + "s   %s";
    }


    public ParameterOrder(String parameter, String description, int rank) {
        this.parameter = parameter;
        this.description = description;
        this.rank = rank;
    }


    public String getParameter() {
        return parameter;
    }


    public String getDescription() {
        return description;
    }


    public int getRank() {
        return rank;
    }


    @Override
    public int compareTo(ParameterOrder that) {
        // A lower rank comes first; ranks 2 and 5 give -3. Equal ranks fall back to the natural
        // String order of the parameter names, so the order is fully determined.
        int result = getRank() - that.getRank();
        if (result == 0) {
            result = getParameter().compareTo(that.getParameter());
        }

        return result;
    }


    @Override
    public String toString() {
        return String.format(formatString, getParameter(), getDescription());
    }
}
