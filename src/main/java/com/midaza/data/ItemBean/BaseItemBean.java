/*
 * Base for list items: each one reports a display type and a unique key.
 */
package com.midaza.data.ItemBean;

public abstract class BaseItemBean {
    public abstract int getType();
    public abstract String getUniqueKey();
}
