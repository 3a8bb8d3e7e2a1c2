/*
 * Wraps a copied BaseRecord with a timestamp that defaults to the moment of construction and can
 * be replaced with any non-null Date. isOlderThan compares the current time with that timestamp.
 */
package t3.utils.document;

import java.util.Date;

public class ExpiringRecord extends BaseRecord
{

    private Date timestamp = new Date();

    public ExpiringRecord(BaseRecord a_other)
    {
        super(a_other);
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        if (timestamp == null)
        {
            throw new IllegalArgumentException("Timestamp can't be null");
        }
        this.timestamp = timestamp;
    }
    
    /**
     * a_age is in milliseconds. An age exactly equal to a_age counts as older. A timestamp in the
     * future gives a negative difference, so the result is false.
     */
    public boolean isOlderThan(int a_age)
    {
        boolean retval = false;
        Date timestamp = this.getTimestamp();
        long now = new Date().getTime();
        long diff = now - timestamp.getTime();
        
        if (diff >= a_age)
        {
            retval = true;
        }

        return retval;
    }

}
