/*
 * Mutable pair of name and value strings, set in the constructor and changeable through setters.
 */
package gh.com.payswitch.thetellerandroid;

public class Meta {
    /**
     * Package-private, so classes in this package can also read both fields directly.
     */
    String metaname;
    String metavalue;


    public Meta(String metaname, String metavalue) {
        this.metaname = metaname;
        this.metavalue = metavalue;

    }


    public String getMetaname() {
        return metaname;
    }

    public String getMetavalue() {
        return metavalue;
    }

    public void setMetaname(String metaname) {
        this.metaname = metaname;
    }

    public void setMetavalue(String metavalue) {
        this.metavalue = metavalue;
    }
}
