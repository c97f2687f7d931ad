/*
 * Mutable holder with no checks: both fields start null, and callers cast data to whatever the
 * type implies.
 */
package ns;

/**
 * One row of the scan result: its type (such as "GARBAGE") and the data it shows.
 */
public class ResultItem {

    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
