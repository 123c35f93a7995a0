/*
 * Marks whether an item can take part in sorting or not.
 */
package elrebex.model.enums;

public enum Sortability
    {
        SORTABLE, NOT_SORTABLE;
    }
