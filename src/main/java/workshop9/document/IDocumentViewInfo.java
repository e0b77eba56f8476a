package workshop9.document;

/**
 * IDocumentViewInfo is a marker interface that does not specify a schema.
 */
public interface IDocumentViewInfo
{
	
}
