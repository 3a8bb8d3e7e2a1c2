/*
 * Holds a query-bar query as five strings (query, projection, sort, skip and limit) plus a name
 * that can be changed later. Equality and hashing use the five query strings and leave out the
 * name.
 */
package t3.utils.querybar;

import java.util.Objects;

/**
 * A named query of the query bar. Two bookmarks are equal when their queries are, whatever their
 * names.
 */
public class Bookmark
{
    /**
     * Only the name can change after construction, and since equals and hashCode ignore it,
     * renaming a bookmark held in a hash set or map leaves its hash unchanged.
     */
    private String name;
    private final String query;
    private final String projection;
    private final String sort;
    private final String skip;
    private final String limit;

    public Bookmark(String a_name, String a_query, String a_projection, String a_sort, String a_skip, String a_limit)
    {
        name = a_name;
        query = a_query;
        projection = a_projection;
        sort = a_sort;
        skip = a_skip;
        limit = a_limit;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String a_name)
    {
        name = a_name;
    }

    public String getQuery()
    {
        return query;
    }

    public String getProjection()
    {
        return projection;
    }

    public String getSort()
    {
        return sort;
    }

    public String getSkip()
    {
        return skip;
    }

    public String getLimit()
    {
        return limit;
    }

    @Override
    public boolean equals(Object a_other)
    {
        if (!(a_other instanceof Bookmark))
        {
            return false;
        }
        Bookmark other = (Bookmark) a_other;
        // Objects.equals counts two nulls as equal, so bookmarks whose skip is null in both
        // compare equal when the other four strings match.
        return Objects.equals(query, other.query) && Objects.equals(projection, other.projection)
               && Objects.equals(sort, other.sort) && Objects.equals(skip, other.skip)
               && Objects.equals(limit, other.limit);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, so equal bookmarks always get equal
        // hashes.
        return Objects.hash(query, projection, sort, skip, limit);
    }
}
