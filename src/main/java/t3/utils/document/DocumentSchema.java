package t3.utils.document;

/** Another name of Schema. */
public class DocumentSchema extends Schema
{
}
