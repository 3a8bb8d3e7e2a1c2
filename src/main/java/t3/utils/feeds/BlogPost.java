package t3.utils.feeds;

/**
 * One post of the blog feed, as read from the feed's JSON objects.
 */
public class BlogPost {
    public String title;
    public String link;
    public String dateString;
}
