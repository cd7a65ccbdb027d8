package com.sap.jpaas.infrastructure.console.help.ordering;

/**
 * A parameter group with its rank in the help. Equal by group name, so a list can be searched
 * with a bare name; ordered by rank, so groups print in rank order.
 */
public class GroupOrder implements Comparable<GroupOrder> {
    private String group;
    private int order;


    public GroupOrder(String group) {
        this(group, Group.DEFAULT_RANK);
    }


    public GroupOrder(String group, int order) {
        this.group = group;
        this.order = order;
    }


    public String getGroup() {
        return group;
    }


    @Override
    public int compareTo(GroupOrder that) {
        return Integer.compare(order, that.order);
    }


    @Override
    public boolean equals(Object obj) {
        return obj instanceof GroupOrder && group.equals(((GroupOrder) obj).group);
    }


    @Override
    public int hashCode() {
        return group.hashCode();
    }


    @Override
    public String toString() {
        return group;
    }
}
