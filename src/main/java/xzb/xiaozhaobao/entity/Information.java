/*
 * Abstract contract for list entries: an id, title, time, category label and intro, plus a
 * required toString override.
 */
package xzb.xiaozhaobao.entity;

import java.io.Serializable;

public abstract class Information implements Serializable {
    public abstract int getId();

    public abstract String getTitle();

    public abstract String getTime();

    public abstract String getTag();

    public abstract String getIntro();

    @Override
    public abstract String toString();
}
