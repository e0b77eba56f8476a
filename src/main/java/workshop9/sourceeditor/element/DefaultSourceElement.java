package workshop9.sourceeditor.element;

import com.bea.wlw.lang.StructureCode;
import com.bea.workshop.common.util.ResourceLoader;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import workshop9.document.DefaultDocument;
import workshop9.document.DefaultDocumentElement;
import workshop9.document.IDocument;
import workshop9.element.ITreeElement;
import workshop9.sourceeditor.DefaultSourceDocument;
import workshop9.sourceeditor.IOffsetAdjuster;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.compiler.structure.IAuthorNode;
import workshop9.sourceeditor.compiler.structure.IStructureNode;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;
import workshop9.util.StickyRange;

/**
 * Represents an arbitrary element within a <code>DefaultSourceDocument</code>.
 * Base class for all language constructs (i.e. Page, File, Import, Control,
 * etc.).
 */

public abstract class DefaultSourceElement extends DefaultDocumentElement
        implements ISourceElement, IStructureNode
{
  // constants
  public final static String PROP_NAME = "name";
  public final static String PROP_VALUE = "value";

  /**
   * This is a fresh Object, so only an identity comparison with this constant can match it.
   * getProperty returns it like any stored value.
   */
  public final static Object UNKNOWN_PROPERTY_CODE = new Object();
  
  /**
   * Provides a simple class that implements the IAuthorNode interface for
   * purposes of checking for semantic changes in re-authors.
   */
  protected class DefaultAuthorElement implements IAuthorNode
  {
    StructureCode    _typeCode;
    /**
     * This stays null for an element without a cookie, so getPropertyCompilerValues may return
     * null. Otherwise it starts as an empty map sized to the descriptor count.
     */
    HashMap          _compilerProperties = null;
    HashMap          _sourceProperties;
    List<IAuthorNode> _children;
    Object           _cookie;
    int              _insertIndex = -1;
    
    /**
     * Constructs a new AuthorElement from an existing DefaultTreeElement.  This
     * pseudo-copy constructor copies the necessary properties from the old 
     * tree for a re-author.
     */
    public DefaultAuthorElement()
    {
      // The snapshot is read from the enclosing element, so this node describes the element
      // createAuthorNode was called on.
      DefaultSourceElement el = DefaultSourceElement.this;
      _typeCode = el.getTypeCode();
      _cookie = el.getCookie();
      
      CompilerPropertyDescriptor pd[] = el.getDefaultPropertyDescriptors();
      
      // Copy the list of compiler properties.  These get filled by the compiler
      // later.
      if (el.m_structureNodeCookie != null) _compilerProperties 
          = new HashMap<StructureCode, Object>(pd.length);

      // Copy the list of source properties.
      _sourceProperties = new HashMap<StructureCode, Object>(pd.length);
      for (int i=0; i<pd.length; ++i) {
        // only persist source properties.
        if (el.isAuthorProperty(pd[i])) {
          Object value = el.getProperty(pd[i].getName());
          // Values that are the UNKNOWN_PROPERTY_CODE sentinel are left out, so a missing key
          // means unknown. Keys are type codes, not property names.
          if (value != UNKNOWN_PROPERTY_CODE) {
            _sourceProperties.put(pd[i]._typeCode, value);
          }
        }
      }

      // Make a copy of each child
      _children = new Vector<IAuthorNode>(el.getChildCount());
      // Children are snapshotted recursively through their own createAuthorNode, in child order.
      Enumeration it = el.children();
      while (it.hasMoreElements()) {
        _children.add(((ISourceElement)it.nextElement()).createAuthorNode());
      }
    }

    public StructureCode getTypeCode() { return _typeCode; }

    public HashMap getPropertyCompilerValues()
    {
      return _compilerProperties;
    }
    
    public HashMap getPropertySourceValues()
    {
      return _sourceProperties;
    }

    public List getChildren()
    {
      return _children;
    }

    public Object getCookie()
    {
      return _cookie;
    }
  }
  
  // TODO: we should get this from on high.
  private static ResourceLoader _resourceLoader =
      new ResourceLoader(DefaultSourceElement.class);
  
  
  //
  //  Instance glue
  //
  
  /**
   * Adapts a static PropertyDescriptor so that it can be used on an array
   * instance.
   */
  protected class CompilerPropertyDescriptor extends PropertyDescriptor
  {
    private Object       _defaultValue = null;
    private StructureCode   _typeCode;
    private String    _description = null;
    private String    _friendlyName = null;
    private boolean   _displayProperty = false;

    
    /**
     * The name-and-class form of PropertyDescriptor looks up standard getter and setter names on
     * beanClass and throws IntrospectionException when they are missing.
     */
    public CompilerPropertyDescriptor(String propertyName, Class beanClass, Object defaultValue, StructureCode compilerTypeCode, boolean displayProperty)
      throws IntrospectionException
    {
      super(propertyName, beanClass);
      _defaultValue = defaultValue;
      _typeCode = compilerTypeCode;
      _displayProperty = displayProperty;
    }

    /**
     * This reuses the static descriptor's read and write methods, so no second introspection
     * happens. Its private fields are readable here because both classes are nested in the same
     * outer class.
     */
    public CompilerPropertyDescriptor(StaticCompilerPropertyDescriptor pdOther) throws IntrospectionException
    {
      super(pdOther.getName(), pdOther.getReadMethod(), pdOther.getWriteMethod());
      _defaultValue = pdOther._defaultValue;
      _typeCode = pdOther._typeCode;
      _displayProperty = pdOther._displayProperty;
    }

    public Object getDefaultValue() { return _defaultValue; }
    public StructureCode getTypeCode() { return _typeCode; }
    
    /**
     * Return the friendly name of the property. This implementation looks
     * for a resource whose key equals the name of the property with String
     * FriendlyName appended.  For example, the "name" property will
     * return the "nameFriendlyName" resource.
     */
    public String getFriendlyName()
    {
      // Only a non-null lookup is cached. A missing resource is looked up again on each call, and
      // with assertions off the caller gets null.
      if (_friendlyName == null) {
        _friendlyName = _resourceLoader.resource(this.getName() + "FriendlyName");
        // TODO: disable this assertion after all localized resource are
        // done.
        assert(_friendlyName != null && _friendlyName.length() > 0):
          "Unable to find property " + getName() + "FriendlyName";
      }
      return _friendlyName;
    }

    public boolean isDisplayedProperty()
    {
      return _displayProperty;
    }
    
    /**
     * Return a label for the property. This implementation returns the friendly
     * name as returned by {@link #getFriendlyName() }
     */
    public String getLabel()
    {
      return getFriendlyName();
    }
    
    /**
     * Return the current value of the property.  A call to getValue is
     * just delegated to its encapsulating object.
     */
    public Object getValue()
    {
      // As a non-static inner class, reads go to the enclosing element's property map by
      // descriptor name.
      return getProperty(this.getName());
    }
    
    /**
     * Return a description of this property's meaning. The default 
     * implementation loads the description from properties.
     */
    public String getDescription()
    {
      if (_description == null) {
        _description = _resourceLoader.resource(this.getName() 
                                                         + "Description");
        // TODO: disable this assertion after all localized resource are
        // done.
        assert(_description != null && _description.length() > 0):
          "Unable to find property " + getName() + "Description";
      }
      return _description;
    }
    
    /**
     * @return Children of this descriptor.  The default implementation returns
     * an empty list, since most of our descriptors do not have children.
     */
    public List getChildren()
    {
      // This is a shared immutable list, so callers cannot add to it.
      return Collections.EMPTY_LIST;
    }
    
    public void setValue(Object value)
    {
      try {
        // A rejected request is dropped, so the caller gets no sign of failure. An unchanged value
        // sends no request at all.
        requestSetProperty(this.getName(), value);
      } catch (InvalidElementException ex) {
        ; // ignore
      } 
    }
  }
  
  
  /**
   * Adapts a static PropertyDescriptor so that it can be used on an array
   * instance.
   */
  protected static class StaticCompilerPropertyDescriptor extends PropertyDescriptor
  {
    private Object       _defaultValue = null;
    private StructureCode   _typeCode;
    boolean    _displayProperty;
    
    public StaticCompilerPropertyDescriptor(String strProperty, Class clazz, Object defaultValue, StructureCode compilerTypeCode, boolean displayProperty)
      throws IntrospectionException
    {
      super(strProperty, clazz);
      _defaultValue = defaultValue;
      _typeCode = compilerTypeCode;
      _displayProperty = displayProperty;
    }

  }
  
  // member variables
  protected StickyRange        _range         = null;
  protected StickyRange        _fullRange     = null;
  private IOffsetAdjuster      _adjuster      = null;
  private Object               m_structureNodeCookie = null;
  private HashMap              m_mapProperties;              // key=property name
  /**
   * A key mapped to null means the search found no source. An absent key means the property has
   * not been searched yet.
   */
  private HashMap              m_mapPropertyRanges = new HashMap();
  /**
   * This is set by insertChild and read back by requestAddChild.
   */
  private ISourceElement     _lastChildInserted = null;    // front end to allow requestAddChild() to return the newly created child
  private int                  _elementStatus;
  private Object               _locator = null;

 //
  // DefaultSourceElement abstract and overrideable behaviors
  // 
  
  /**
   * Returns the type code for the object
   */
  public abstract StructureCode getTypeCode();

  /**
   * The cookie from the parse tree used to add this node
   * to some structure in the ISourceElement Tree.
   */
  public final Object getCookie() { return m_structureNodeCookie; }


  /**
   * Retrieves an array of PropertyDescriptor objects that describe the properties 
   * for this element.
   * 
   * Elements need to override this and wrap their own set of
   * properties around a DefaultSourceElement, which will handle
   * set/get property calls.
   *
   * implementations tyoically override getDefaultPropertyDescriptors 
   * to perform internal setup.
   */
  public final PropertyDescriptor[] getPropertyDescriptors() {
    return getDefaultPropertyDescriptors();
  }

  /**
   * Retrieves an array of PropertyDescriptor objects that describe the properties 
   * for this element.
   * 
   * Elements need to override this and wrap their own set of
   * properties around a DefaultSourceElement, which will handle
   * set/get property calls.
   *
   * The base element's getDefaultPropertyDescriptors is the
   * cannonical source for property values.  Children override
   * this method instead of the getPropertyDescriptors
   * (which is defined as final so only the default base class
   * implementation will be called).
   */
  protected abstract CompilerPropertyDescriptor[] getDefaultPropertyDescriptors();

  
  //
  // DefaultSourceElement construction and initialization
  //

  /**
   * Initializes the element from a compiler structure node.  
   * The cookie is for the compiler's structure tree.  
   * If the cookie is non-null, the node is intitialized from the 
   * cookie.
   */
  public DefaultSourceElement(Object structureNodeCookie) {
    
    // This runs before subclass field initialisers, so implementations must not rely on instance
    // fields set by the subclass.
    CompilerPropertyDescriptor props[] = getDefaultPropertyDescriptors();
    // An element made from a compiler node gets STATUS_IN_TREE and no property values. One made
    // without a cookie gets every descriptor's default value and STATUS_NOT_IN_TREE.
    if (structureNodeCookie != null) {
      m_structureNodeCookie = structureNodeCookie;
      setStatus(STATUS_IN_TREE);
    }
    else {
      // TODO: if we need to, we can optimize this by only looking for
      //       source properties (assuming our element provides authorable
      //       properties)
      // add all default property values.
      for (int i = 0; i < props.length; i++)
      {
        // Defaults go through setProperty, so they must pass the descriptor name and type
        // assertion.
        setProperty(props[i].getName(), props[i].getDefaultValue());
      }
      setStatus(STATUS_NOT_IN_TREE);
    }
  } // DefaultSourceElement ctor
  
  //
  // ISourceElement implementation
  //
  
  /**
   * Creates a copy of the current element that can be used outside of one
   * re-author loop.  This is useful for those wanting to store semantic state
   * and compare with a later parse tree.
   */
  public IAuthorNode createAuthorNode()
  {
    assert verifyThreadLock(false) : "Read lock required.";
    return new DefaultAuthorElement();
  }
  
  /**
   * Request the addition of a new child.  The addition goes to the two-way
   * edit framework, which will asynchronously perform the modification.  One
   * may not assume that the requeted child is present in the tree once this
   * call returns; rather, on the next cycle through the document or two-way
   * edit processing loop, the tree will be updated.  The newly created child is
   * returned to the caller in a DefaultSourceElement, don't assume it is
   * present in the tree.
   * 
   * @returns The matching, newly added child element to the parameter node
   * passed into this method.
   */
  public ISourceElement requestAddChild(ISourceElement newChild) throws InvalidElementException
  {
    assert debugOnlyCheckLockState(Thread.currentThread(), 0): 
        "Two-way edit callers may not hold any locks, since " +
        "processing of the request requires modification of the tree " +
        "on another thread.";
    // Clearing this first means the result is non-null only if insertChild runs on this element
    // before addChild returns. Otherwise null is returned, even though the child may be added
    // later.
    _lastChildInserted = null;
    getTwoWayEditHelper().addChild(this, newChild, -1);
    return _lastChildInserted;
  }

  /**
   * Request that a child be added at a particular position in the list of
   * children for this element.  Direction for general description of how
   * this method works.
   */
  public ISourceElement requestAddChild(ISourceElement newChild, int index) throws InvalidElementException
  {
    assert debugOnlyCheckLockState(Thread.currentThread(), 0): 
        "Two-way edit callers may not hold any locks, since " +
        "processing of the request requires modification of the tree " +
        "on another thread.";
    _lastChildInserted = null;
    getTwoWayEditHelper().addChild(this, newChild, index);
    return _lastChildInserted;
  }

  /**
   * Request removal the child.  The removal goes to the two-way
   * edit framework, which will asynchronously perform the modification.  One
   * may not assume that the requeted child is absent from the tree once this
   * call returns; rather, on the next cycle through the document or two-way
   * edit processing loop, the tree will be updated.
   * 
   * @param child The child to be removed
   */
  public void requestRemoveChild(ISourceElement child) throws InvalidElementException
  {
    assert debugOnlyCheckLockState(Thread.currentThread(), 0): 
        "Two-way edit callers may not hold any locks, since " +
        "processing of the request requires modification of the tree " +
        "on another thread.";
    getTwoWayEditHelper().removeChild(this, child);
  }

  private CompilerSvc.ITwoWayEditHelper getTwoWayEditHelper()
  {
    // The helper is looked up by document URI, so this element must be attached to a document.
    return CompilerSvc.get().getTwoWayEditHelper(getDocument().getURI());
  }
  
  /**
   * Sets the state of this element so that it knows that it is no longer in
   * the tree. 
   */
  public void markRemovedFromTree()
  {
    setWriteLock(true);
    try {
      setStatus(STATUS_REMOVED_FROM_TREE);
    } finally {
      setWriteLock(false);
    }
  }
  
  /**
   * Request a new value for a property.  The property will be 
   * set asynchronously.  This method will not assume that the value 
   * has been updated until the next pass through the document 
   * content (as would happen if the developer performed an edit 
   * directly).  Updates by properties will not 
   * 
   * @param strProp Property name to set
   * @param value Value to set it to
   * @throws InvalidElementException If the property name is not a property of
   * this element
   */
  public void requestSetProperty(String strProp, Object value)
    throws InvalidElementException
  {
    assert debugOnlyCheckLockState(Thread.currentThread(), 0): 
        "Two-way edit callers may not hold any locks, since " +
        "processing of the request requires modification of the tree " +
        "on another thread.";
    // The comparison uses propertyEqual, so arrays compare element by element and null equals only
    // null. The request carries the code from getPropertyCode, which is null for an unknown name.
    setReadLock(true);
    try {
      // nothing to request when the value is unchanged.
      Object prevValue = getProperty(strProp);
      if (propertyEqual(prevValue, value)) {
        return;
      }
    } finally {
      setReadLock(false);
    }
    // run off and set the new value
    getTwoWayEditHelper().changeProperty(this, getPropertyCode(strProp), value);
  }

  /**
   * Finds the property code given an authoring element's property name.
   * <p>
   * Returns null if no property wiht that name can be found.
   * 
   * @param propertyName Authoring name for the property. This is <p>not</p>
   * the descriptor name.
   */
  public StructureCode getPropertyCode(String propertyName)
  {
    setReadLock(true);
    try {
      PropertyDescriptor pds[] = getPropertyDescriptors();
      for (int i = 0; i < pds.length; ++i) {
        if (pds[i].getName().compareTo(propertyName) == 0) {
          // Every descriptor comes from getDefaultPropertyDescriptors, so the cast holds. The
          // first descriptor with an equal name wins.
          return ((CompilerPropertyDescriptor)pds[i]).getTypeCode();
        }
      }
    } 
    finally {
    setReadLock(false);
    }
    return null;
  }
  
  /**
   * Retrieves a List object containing the children of the current element that
   * are of the specified class.
   */
  public <T extends DefaultSourceElement> List<T> getChildrenByClass(Class<T> type)
  {
    setReadLock(true);
    try {
      ArrayList<T> arrChildren = new ArrayList<T>();

      // The result is a new list the caller owns, holding only children that are instances of
      // type.
      for (int i = 0; i < getChildCount(); i++)
        if (type.isInstance(getChild(i)))
          arrChildren.add((T) getChild(i));

      return arrChildren;
    }
    finally {
      setReadLock(false);
    }
  }
  
  /**
   * Overridden to pass the document and status on to the child and to
   * notify the document.
   */
  public void addChild(ITreeElement child) {
    if (child != null) {
      super.addChild(child);
      // set the document on the child element.
      ISourceDocument doc = (ISourceDocument) getDocument();
      ((DefaultDocumentElement) child).setDocument(doc);
      // The child takes this element's status, and setStatus pushes it through the child's own
      // subtree.
      if (child instanceof DefaultSourceElement) {        
        ((DefaultSourceElement) child).setStatus(getStatus());
      }

      // tell the doc the child was added.
      if (doc != null) {
        assert doc instanceof DefaultSourceDocument: "DefaultSourceElements assume "
            + "they're held by DefaultSourceDocuments. Override children manipulation "
            + "in DefaultSourceElement if replacing DefaultSourceDocument.";
        ((DefaultSourceDocument) doc).fireElementChildAdded(this, child);
      }
    }
  }

  /**
   * Replaces the child in memory and fires an event to have the model
   * replace the child's text with the new child's.
   * 
   * @param index the index of the child being replaced
   * @param replacement - the child to replace the existing child
   *  with.
   */
  public ISourceElement replaceChild(int index, ISourceElement replacement)
  {
    // update the doc's notion
    if (replacement == null || _vChildren == null) {
      return null;
    }
    // An index outside the list throws. A null replacement or a missing children list returns null
    // with nothing changed.
    ISourceElement old = (ISourceElement)_vChildren.get(index);
    // Removal is announced before the swap and addition after it. The old child gets
    // STATUS_REMOVED_FROM_TREE and is detached, and the replacement takes over its parent.
    if (getDocument() != null)
      ((DefaultSourceDocument) getDocument()).fireElementChildRemoved(this, old);

    ((DefaultSourceElement) old).setStatus(STATUS_REMOVED_FROM_TREE);
    
    // replace the old child with the new child
    _vChildren.set(index, replacement);
    ((DefaultSourceElement) replacement)._parent = ((DefaultSourceElement) old)._parent;
    ((DefaultSourceElement) old)._parent = null;
    
    if (getDocument() != null)
      ((DefaultSourceDocument) getDocument()).fireElementChildAdded(this, replacement);
    return old;
  }

  /**
   * Remove the specified child
   */
  public ISourceElement removeChild(int index)
  {
    // The child leaves the list before the removal event fires, and it and its subtree get
    // STATUS_REMOVED_FROM_TREE.
    ISourceElement old = (ISourceElement)_vChildren.get(index);
    _vChildren.remove(index);
    if (getDocument() != null)
      ((DefaultSourceDocument) getDocument()).fireElementChildRemoved(this, old);

    ((DefaultSourceElement)old).setStatus(STATUS_REMOVED_FROM_TREE);
    return old;
  }

  /**
   * Remove the specified child
   */
  public void removeChild(ITreeElement child) {
    if (child != null) {
      super.removeChild(child);
      if (child instanceof DefaultSourceElement) {
        ((DefaultSourceElement) child).setStatus(STATUS_REMOVED_FROM_TREE);        
      }
      
      // tell the doc the child was removed.
      if (getDocument() != null)
        ((DefaultSourceDocument) getDocument()).fireElementChildRemoved(this, child);
    }
  }
  
  
  public void insertChild(int index, ISourceElement newChild)
  {
    // This is recorded first for requestAddChild. Without a children list only index 0 is valid,
    // and addChild then also passes on status and fires the event.
    _lastChildInserted = newChild;
    if (_vChildren == null) {
      assert(index == 0):"attempt to add element at invalid index detected.";
      addChild(newChild);
    } else {
      ((DefaultSourceElement)newChild).setDocument(getDocument());
      ((DefaultSourceElement)newChild)._parent = this;
      // This path sets the document and parent directly and fires child-added, but does not pass
      // on this element's status.
      _vChildren.add(index, newChild);
      if (getDocument() != null)
        ((DefaultSourceDocument) getDocument()).fireElementChildAdded(this, newChild);
    }
  }

  
  /**
   * Calculates the range for a single property. 
   * 
   * @param doc  The document that owns this element.
   * @param prop The property being calculated
   * @return the sticky range representing the property's position within the page.
   */
  private StickyRange[] storePropertyRange(ISourceDocument doc, StructureCode prop)
  {
    assert verifyThreadLock(false) : "Read lock required.";

    
    ISourceModel model = doc.getSourceModel();

    Range rangeArray[] = CompilerSvc.get().getRangeInSource(doc, this, prop);
    // Compiler offsets are mapped through _adjuster to current offsets, so initializeRange must
    // have run first.
    if (rangeArray != null)
    {
      StickyRange[] stickyRangeArray = new StickyRange[rangeArray.length];
      for (int iRange=0; iRange<rangeArray.length; ++iRange) { 
          // The positions may shift due to edits: make sure we adjust for them.
          int start = _adjuster.getCurrentOffset(rangeArray[iRange].getStart());
          int end = _adjuster.getCurrentOffset(rangeArray[iRange].getEnd());        
          stickyRangeArray[iRange] = new StickyRange(model, start, end);
      }
      m_mapPropertyRanges.put(prop, stickyRangeArray);
      return stickyRangeArray;
    } else {
      // store null so that we don't keep looking.
      m_mapPropertyRanges.put(prop, null);
      return null;
    }    
  } // storePropertyRange  
  
  /**
   * Calculates the range of the current object and initializes it. 
   * Depending on the adjuster here, updates to the range may not be necessary.
   * 
   * @param doc  The document that owns this element.
   */
  public void initializeRange(ISourceDocument doc, IOffsetAdjuster adjuster)
  {
    assert verifyThreadLock(false) : "Read lock required.";
    assert(adjuster != null);
    
    // if the adjuster is changing, switch references around.
    if (_adjuster != null && _adjuster != adjuster) {
      // The previous adjuster is released only when a different one arrives. The addReference
      // below runs on every call, including repeats with the same adjuster.
      _adjuster.removeReference();
    } 
    _adjuster = adjuster;

    // getRange caches _range on first use. An element that already has a range keeps it, and the
    // new adjuster does not recompute it.
    getRange(doc);

    // at this point, we are sure we have an adjuster that we can reference against.
    _adjuster.addReference();

    // now deal with the children
    int children = getChildCount();
    // Every child gets the same document and adjuster, so all children must be
    // DefaultSourceElement.
    for (int i=0; i<children; ++i) {
      ((DefaultSourceElement)getChild(i)).initializeRange(doc, adjuster);
    }
  } // initializeRange
  
  
  /**
   * Gets the range from the compiler for this element.  Only 
   * elements having a compiler-visible cookie (that is, those
   * elements representing actual Java generated code) will 
   * have a valid range.
   */
  public Range getRange(ISourceDocument doc)
  {
    if (_range == null) {
      ISourceModel model = doc.getSourceModel();

      // Only the first of possibly several ranges is used. Without a compiler range or an
      // adjuster, an empty 0 to 0 range is cached and kept until mergeFrom replaces it.
      Range r[] = CompilerSvc.get().getRangeInSource(doc, this);
      // This implementation is naive since it is not compound range aware.
      if (r != null && _adjuster != null) {
        _range = new StickyRange(model,
                                    _adjuster.getCurrentOffset(r[0].getStart()),
                                    _adjuster.getCurrentOffset(r[0].getEnd()));
      }
      else {
        _range = new StickyRange(model, 0, 0);
      }
    }
    return _range.getRange();
  }
  
  /**
   * Issues the query of the range to the path document routine assuming
   * that only one document exists.
   */
  public Range getRange()
  {
    return getRange((ISourceDocument)getDocument());
 }

  /**
   * Returns the range for this sources source range, including the source
   * ranges of all children.  This allows easy detection of range conflicts
   * when new elements are added.
   */
  public StickyRange getFullRange()
  {
    if (_fullRange == null) {
      MessageSvc.get().debugLog("Calculating full range");
      ISourceModel model = ((ISourceDocument) getDocument()).getSourceModel();
      // Example: an own range of 10 to 40 with children spanning 5 to 20 and 30 to 60 gives a full
      // range of 5 to 60. It is computed once and not recomputed when children are added or
      // removed.
      Range max = getRange();
      int children = getChildCount();
      for (int i=0; i<children; ++i) {
        StickyRange temp = ((DefaultSourceElement)getChild(i)).getFullRange();
        try {
          model.setReadLock(true);
          if (temp.getStart() < max.getStart()) max.setStart(temp.getStart());
          if (temp.getEnd() > max.getEnd()) max.setEnd(temp.getEnd());
        } finally {
          model.setReadLock(false);
        }
      }
      _fullRange = new StickyRange(model, max);
    }
    return _fullRange;
  }
  

  /**
   * Access the internal status number.
   */
  public int getStatus() { return _elementStatus; }
  
  /**
   * Sets the status of this element and of all its children to the given status.
   *
   * @param status New status.
   */
  protected void setStatus(int status) {
    
    // Repeating STATUS_NOT_IN_TREE returns before the lock assertion, and any other repeat returns
    // just after it.
    if (status == _elementStatus && status == STATUS_NOT_IN_TREE) {
      // nothing to do when an element not built from a parse keeps its status.
      return;
    }
    assert verifyThreadLock(true) : "Write lock required.";
    if (status == _elementStatus) {
      return;
    }
    
    // Leaving STATUS_REMOVED_FROM_TREE takes the adjuster reference back, and moving to it
    // releases the one the element holds. Other transitions leave the count unchanged.
    if (_elementStatus == STATUS_REMOVED_FROM_TREE && _adjuster != null) {
      _adjuster.addReference();
    }
    _elementStatus = status;
    
    // the delta list no longer needs this element
    if (status == STATUS_REMOVED_FROM_TREE && _adjuster != null) {
      _adjuster.removeReference();      
    }
    
    
    // The status is pushed down to every DefaultSourceElement descendant. Other child types keep
    // their own status.
    int childCount = getChildCount();
    for (int i=0; i<childCount; ++i) {
      ITreeElement el = getChild(i);
      if (el instanceof DefaultSourceElement) {
        ((DefaultSourceElement) el).setStatus(status);
      }
    }
  }

  /**
   * Copies the cookie, ranges and properties of the given element into this
   * one.  This is used for diff and merge operations.
   */
  public void mergeFrom(ISourceElement sourceElement)
  {
    assert verifyThreadLock(true) : "Write lock required.";
    assert(sourceElement.getClass().isAssignableFrom(getClass())):"can only merge from a compatible type.";
    
    m_structureNodeCookie = sourceElement.getCookie();
    if (sourceElement instanceof DefaultSourceElement) {
      // The range objects are shared with the source element, not copied.
      _range = ((DefaultSourceElement)(sourceElement))._range;
      _fullRange = ((DefaultSourceElement)(sourceElement))._fullRange;
      _locator = ((DefaultSourceElement) sourceElement)._locator;
      // The old adjuster's reference is released only when the adjuster actually changes. The
      // adjuster taken over gets no new reference here.
      if (_adjuster != null && _adjuster != ((DefaultSourceElement) sourceElement)._adjuster) {
        _adjuster.removeReference();
      }
      _adjuster = ((DefaultSourceElement) sourceElement)._adjuster;
      assert(_adjuster != null):"All elements should have an adjuster.";
    } else {
      _range = null;
      _fullRange = null;
      _locator = null;
    }

    // reset all cached ranges.
    m_mapPropertyRanges.clear();
    
    // Every descriptor's value is copied, including nulls. Going through setProperty fires an
    // element-modified event for each value that differs.
    PropertyDescriptor pds[] = getPropertyDescriptors();
    for (int i = 0; i < pds.length; ++i)
    {
      String sProp = pds[i].getName();
      Object newVal = sourceElement.getProperty(sProp);
      setProperty(sProp, newVal);
    }
  }
  
  /**
   * This is an internal type check that is relevant only in the specific
   * context.  The sourceElement must be an equal object of the EXACT same 
   * underlying type.
   */
   public boolean isElementTypeEqual(ISourceElement el)
   {
     return this.getClass() == el.getClass();
   }
  
  /**
   * Do we really want to get this involved with the compiler? If so,
   * we should do more than just the range test.
   * 
   * @see Object#equals(Object)
   */
  public boolean equals(Object o)
  {
    if (o == null) return false;
    
    if (!(o instanceof DefaultSourceElement)) return false;
    DefaultSourceElement other = (DefaultSourceElement) o;

    // The exact runtime class must match, so a subclass instance never equals its base.
    if (!isElementTypeEqual(other)) return false;

    try {
      this.setReadLock(true);
      other.setReadLock(true);

      // a reauthored element and its complement, no matter how 
      // distant they may appear, always have equal start/end ranges. 
      ISourceDocument otherDoc = (ISourceDocument)other.getDocument();
      ISourceDocument sourceDoc = (ISourceDocument)getDocument();
      // Ranges are compared only when both elements are in the tree and at least one has a
      // document; a missing document is taken from the other element. Otherwise equality rests
      // on exact class and property values alone.
      if ((sourceDoc != null || otherDoc != null) 
        && other.getStatus() == STATUS_IN_TREE  
        && getStatus() == STATUS_IN_TREE) 
      {
        if (otherDoc == null) {
          otherDoc = sourceDoc;
        }
        else if (sourceDoc == null) {
          sourceDoc = otherDoc;
        }

        Range otherRange = other.getRange(otherDoc);
        Range thisRange = getRange(sourceDoc);
        if (!(thisRange.equals(otherRange))) {
          return false;
        }
      }
      // check on static properties
      if (propertiesEqual(other)) {
        return true;
      }

    } finally {
      this.setReadLock(false);
      other.setReadLock(false);
    }
   
    return false;
  }

  /**
   * Correctly checks two property objects for equality.
   */
  private boolean propertyEqual(Object first, Object second)
  {
    assert verifyThreadLock(false) : "Read lock required.";

    if (first != null) {
      // now check each property     
      if (second != null && second.getClass().isArray() && first.getClass().isArray()) {
        if (!Arrays.equals((Object[])first, (Object[])second)) {
          return false;
        }
      }
      else if (!first.equals(second)) {
        return false;
      }
    }
    else if (second != null) {
      return false;
    }

    return true;
  }
  
  /**
   * Used in the equals method to determine if the properties of this and
   * elNew are equal.
   */
  private boolean propertiesEqual(ISourceElement elNew)
  {
    assert verifyThreadLock(false) : "Read lock required.";
    
    // first check our properties.
    PropertyDescriptor[] props = getPropertyDescriptors();
    for (int p=0; p<props.length; p++)
    {
      String sProp = props[p].getName();
      Object oldValue = getProperty(sProp);
      Object newValue = elNew.getProperty(sProp);
      if (!propertyEqual(oldValue, newValue)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * This is always the loader of DefaultSourceElement itself, not of the runtime subclass.
   */
  public ClassLoader getClassLoader()
  {
    return DefaultSourceElement.class.getClassLoader();
  }

  /**
   * Set a property.  No processing is done and a notification
   * is made through propertyModified.
   */
  public void setProperty(String sProp, Object value) 
  {
    // The name must be a descriptor. When both the value and the descriptor's default are
    // non-null, the value must be an instance of the default's class.
    assert propInDescriptors(sProp, value) : "Property '" + sProp + "' not found in descriptor "
      + "list for class '" + getClass().getName() + "', or property type doesn't match argument type.";
    assert verifyThreadLock(true) : "Write lock required.";
    Object prev = null;
    // The map is created lazily, so the first set reports a previous value of null. A key never
    // set also reports null.
    if (m_mapProperties == null) {
      m_mapProperties = new HashMap();
    } else {
      prev = m_mapProperties.get(sProp);
    }
    m_mapProperties.put(sProp, value);
    propertyModified(sProp, prev, value);
  } // setProperty
  
  /**
   * Determines if the given property name and value are valid
   * properties in this element's properties.
   * 
   * @param sProp Property name
   * @param value New value of the property.
   * @return true if the property is valid in the list of descriptors,
   *   false otherwise.
   */
  private boolean propInDescriptors(String sProp, Object value)
{
  CompilerPropertyDescriptor pds[] = getDefaultPropertyDescriptors();
  for (int i = 0; pds != null && i < pds.length; ++i)
  {
    if (pds[i].getName().compareTo(sProp) == 0) {
      // found the match, make sure they're of the same const    
      Object defaultValue = pds[i].getDefaultValue();
      if (value == null || defaultValue == null) {
        // hard to check these, let it go.
        return true;
      }
      // Example: with an Integer default, an Integer value passes and a String fails.
      return defaultValue.getClass().isAssignableFrom(value.getClass());
    }
  }
  return false;
} // propInDescriptors

  /**
   * Retieves property from the property map.  Returns null if the
   * property isn't found.
   * 
   * @param sProp Property name
   * @return the object that the value of the property is typed to. For simple types
   *   like int and float, this will be an Integer and Float object, respectively.
   */
  public Object getProperty(String sProp) 
  { 
    assert propInDescriptors(sProp, null) : "Property '" + sProp + "' not found in descriptor "
      + "list for class '" + getClass().getName() + "'.'";
    
    // Null is returned both for a property never set and for one stored as null.
    return (m_mapProperties != null) ? m_mapProperties.get(sProp) : null;
  } // getProperty

  /**
   * Called to notify of a property value change.  Accomplished by having
   * the owning document fire an element-modified event.
   * 
   * @param sProp Property name.
   * @param oldValue old value of the property.
   * @param newValue new value of the property.
   */
  private void firePropertyModified(String sProp, Object oldValue, Object newValue)
  {
    assert verifyThreadLock(true) : "Write lock required.";
    // notify all listening parties with a doc change message
    IDocument thisDoc = getDocument();
    
    assert thisDoc == null || thisDoc instanceof DefaultDocument: "DefaultSourceElement objects must be held by DefaultSourceDocument objects."; 
    if (thisDoc != null) {
      ((DefaultDocument)thisDoc).fireElementModified(this, sProp, oldValue,
        newValue);
    }
    
  }
  
  /**
   * This method is called by <code>setProperty</code> after a property is set to a new value.
   * If the propety value passed in is equal to the previous one, no event is fired;
   * otherwise firePropertyModified happens.
   * 
   * @param sProperty propety name
   * @param oldValue value before the change
   * @param newValue value to which this propety is to be set.
   */
  public void propertyModified(String sProperty, Object oldValue, Object newValue)
  {
    assert verifyThreadLock(true) : "Write lock required.";

    // An event fires for null to non-null, non-null to null, and any change propertyEqual reports.
    // Null to null and equal values stay silent.
    if (oldValue == null) {
      if (newValue == null) {
        return;
      }
    }
    else if (propertyEqual(oldValue, newValue)) {
      return;
    }
    firePropertyModified(sProperty, oldValue, newValue);
  } // propertyModified
  
  /**
   * Copy all the state from sourceElement to this
   * element and returns a boolean saying if the two are equal.
   */
  private boolean mergeProperties(ISourceElement sourceElement)
  {
    assert verifyThreadLock(true) : "Write lock required.";
    // the equality check must be done before mergeFrom overwrites the
    // properties of this element.
    boolean fEqualProps = propertiesEqual(sourceElement);

    mergeFrom(sourceElement);
    return fEqualProps;
  }

  /**
   * this method does a deep sibling-aware compare of whatever 
   * children this treeElement has and whatever children the sourceElement
   * has.
   * <p>
   * The calling convention is that all merged elements are assumed
   * to be version ".this" and that sourceElement is the provided
   * new version: if the merge requires element deletes from versionA,
   * deletes are done.  If a new element is added, it is
   * inserted into this version.
   * 
   * @param sourceElement element being merged from
   * @returns true if the properties of the merged elements were equal
   */
  public boolean mergeElements(ISourceElement sourceElement)
  {
    assert verifyThreadLock(true) : "Write lock required.";
    // The source's class must be this class or a superclass of it.
    assert(sourceElement.getClass().isAssignableFrom(getClass())):"Can only merge from a compatible type.";


    int i;
    // Properties are merged before the children. The returned flag reflects only this element's
    // own properties, not its children's.
    boolean fEqual = mergeProperties(sourceElement);

    // first search for the easy cases (top and bottom child).
    int numDestChildren = getChildCount();
    int numSourceChildren = sourceElement.getChildCount();
    int maxCompares = Math.min(numDestChildren, numSourceChildren);
    boolean fChildEqual = true;
    int iLastLeftMatch = -1;
    // Matching uses equals, which compares ranges only when both elements are in the tree, and then
    // compares all properties. Each matched pair is merged recursively before the unmatched middle
    // is handled.
    for (i=0; i<maxCompares && fChildEqual; ++i) {
      ISourceElement destChild = (ISourceElement) getChild(i);
      ISourceElement sourceChild = (ISourceElement) sourceElement.getChild(i);
      fChildEqual = destChild.equals(sourceChild);
      if (fChildEqual) {
        // things match, prepare for merge
        ((DefaultSourceElement)(destChild)).mergeElements(sourceChild);
        iLastLeftMatch = i;
      }
    }
    
    // all children matched from the left: nothing more to do.
    if (numDestChildren == numSourceChildren && iLastLeftMatch == numDestChildren-1) 
    {
      return fEqual;
    }

    // now identify the matching children until the right end of the list is reached
    fChildEqual = true;
    // Starting at maxCompares means that, when nothing matches from the right, the gap runs to the
    // end of the aligned frame.
    int iLastRightMatch = maxCompares;
    // Stopping above iLastLeftMatch keeps a child from being matched from both sides.
    for (i=maxCompares-1; i>iLastLeftMatch && fChildEqual; --i) {
      ISourceElement destChild = (ISourceElement) getChild(numDestChildren 
                                                             - maxCompares 
                                                             + i);
      ISourceElement sourceChild = (ISourceElement) sourceElement.getChild(numSourceChildren 
                                                                             - maxCompares 
                                                                             + i);
      fChildEqual = destChild.equals(sourceChild);
      if (fChildEqual) {
        // things match, merge away
        ((DefaultSourceElement)(destChild)).mergeElements(sourceChild);
        iLastRightMatch = i;
      }
    }
    
    // now pick out the distance between the matched regions.
    // this can either be an add or or change or remove.
    int gap = iLastRightMatch - iLastLeftMatch - 1;
    int sourceGap = numSourceChildren - maxCompares + gap;
    int destGap = numDestChildren - maxCompares + gap;
    
    // Only removals are needed here. Deleting at iLastLeftMatch + 1 destGap times removes the
    // whole run, because each removal shifts the next unmatched child into that index.
    if (sourceGap == 0 && destGap > 0) {
      // elements must be removed....
      for (i=0; i<destGap; ++i) {
        // remove the elements that don't match destChild

        // note: next statement works because we are removing the same element to the
        //  right every time the loop goes through an iteration
        removeChild(iLastLeftMatch + 1);
      }
    }
    else if (sourceGap > 0 && destGap == 0) {
      // elements must be added... we add one to these loops because the match position
      // must be used if the last match had matched the adjacent child
      for (i=0; i<sourceGap; ++i) {
        // Both lists share the left-matched prefix, so the same index serves both. The source
        // child object itself is inserted, not a copy, and insertChild rewires its parent and
        // document.
        ISourceElement newChild = (ISourceElement) sourceElement.getChild(iLastLeftMatch + 1 + i);
        insertChild(iLastLeftMatch + 1 + i, newChild);
      }
      
    }
    else if (sourceGap == destGap) {
      // elements must be replaced pairwise.
      for (i=0; i<destGap; ++i) {
        boolean typesEqual;
        ISourceElement sourceChild = (ISourceElement) sourceElement.getChild(i+iLastLeftMatch + 1);
        ISourceElement destChild = (ISourceElement) getChild(i+iLastLeftMatch + 1);
        
        // Type equality is exact class equality. An equal pair is merged in place, and an unequal
        // pair is swapped for the source child at the same index.
        if (sourceChild instanceof DefaultSourceElement) {
          typesEqual = ((DefaultSourceElement)sourceChild).isElementTypeEqual(destChild);
        } else if (destChild instanceof DefaultSourceElement) {
          typesEqual = ((DefaultSourceElement)destChild).isElementTypeEqual(sourceChild);            
        } else {
          typesEqual = (sourceChild.getClass() == destChild.getClass());
        }
        
        if (typesEqual) {
          // these are the same elements in sameplace in the element trees I'm injecting into different
          // text situations.      
          ((DefaultSourceElement)destChild).mergeElements(sourceChild);
        } else {
          // remove the elements that don't match
          ISourceElement removed = removeChild(i+iLastLeftMatch + 1);
          assert(removed == destChild):"error: removed wrong element in replacement call.";
          insertChild(i + iLastLeftMatch + 1, sourceChild);
        }
      }
    }
    else {
      // Both gaps are never negative, and every other combination is handled above, so here both
      // are positive and differ.
      assert(sourceGap > 0 && destGap > 0):"short circuit failed";
      
      // these edits are more difficult (e.g. gap == 3, destGap == 4).  
      // ignore equality
      
      // first, remove from the right then add on the left 
      for (i=destGap-1; i>=0; --i) {        
        // Removing from the highest index down keeps the lower indexes of the run valid while
        // deleting.
        removeChild(iLastLeftMatch + 1 + i);
      }
      for (i=0; i<sourceGap; ++i) {
        ISourceElement newElement = (ISourceElement) sourceElement.getChild(iLastLeftMatch + 1 + i);
        insertChild(iLastLeftMatch + 1 + i, newElement);
      }
    }
    return fEqual;
  }

  /**
   * Returns the instance name of this element.  This implementation simply
   * returns the value of the PROP_NAME property.
   * 
   * @return instance name.
   */
  public String getInstanceName()
  {
    // This returns null when there is no name descriptor. Otherwise the stored value is cast to
    // String.
    if (propInDescriptors(PROP_NAME, null)) {
      return (String) getProperty(PROP_NAME);
    }
    return null;
  }
  
  /**
   * @return true if the give property should be written into
   * the source, false if the property should be skipped.
   */
  protected boolean isAuthorProperty(CompilerPropertyDescriptor pd)
  {
    // By default every property is copied into author nodes. Subclasses can override this to leave
    // properties out of DefaultAuthorElement snapshots.
    return true;
  }
  
  /**
   * Constructs and returns the source text associated with the property.  This
   * is needed to support two-way property modifications.  When a property on
   * an element is set, the source currently associated with the property is
   * replaced with the source generated from the current properties on the
   * element.  A good implementation should return the text that would
   * best represent the property by default or minimally, by the declarative
   * specification of the element.  
   * '
   * If we need to become really fancy, the compiler could be modified to 
   * supply the compiled properties.
   * 
   * @param prop the property code
   */
  protected String getPropertySourceText(StructureCode prop)
  {
    setReadLock(true);
    try {
      assert (getDocument() != null && getCookie() != null) 
          : "getPropertySourceText may only be called on elements already in a parse tree";

      ISourceDocument doc = (ISourceDocument) getDocument();
      ISourceModel sm = doc.getSourceModel();
      StringBuffer buf = new StringBuffer();

      try {        
        sm.setReadLock(true);
        StickyRange rs[] = getPropertySourceRanges(prop);
        // When no ranges are found the result is null, not an empty string.
        if (rs == null) return null;
        // Range texts are joined without separators, so ranges 10 to 14 and 20 to 23 give 4 plus 3
        // characters, 7 in all. Any range outside the model text makes the whole result null.
        for (int i=0; i<rs.length; ++i) {
          try {
            buf.append(sm.getText(rs[i].getStart(), 
                                  rs[i].getEnd() - rs[i].getStart()));
          } catch (BadLocationException e) {
            return null;
          }
        }
      }
      finally {
        sm.setReadLock(false);
      }
      return buf.toString();
    }
    finally {
    setReadLock(false);
    }
  }

  
  public String getPropertySourceText(String sProp)
  {
    return getPropertySourceText(getPropertyCode(sProp));
  }
  
  
  /**
   * Gets the source range for a property.  The implementation is lazy.
   * If the property has not been retrieved for
   * this property, and the range was already searched for, this will
   * return null.
   * 
   * @param prop Property code.
   */
  protected StickyRange getPropertySourceRange(StructureCode prop)
  {
    setWriteLock(true);
    try {
      // Check to see if we already found the property range, in which case
      // we no longer need to look for it.
      StickyRange[] rangeArray = getPropertySourceRanges(prop);
      // An empty array is treated like no range, and only the first range is returned.
      if (rangeArray == null || rangeArray.length <= 0) return null;
      return rangeArray[0];
    } finally {
      setWriteLock(false);
    }
  }

  /**
   * Gets the source ranges for a property.  The implementation is lazy.
   * If the property has not been retrieved for
   * this property, and the range was already searched for, this will
   * return null.
   * 
   * @param prop Property code.
   */
  protected StickyRange[] getPropertySourceRanges(StructureCode prop)
  {
    assert verifyThreadLock(false) : "Read lock required.";
    assert (getDocument() != null && getCookie() != null) 
        : "getPropertySourceRange may only be called on elements already in a parse tree";

    // A stored null is returned as is, so a property once found without source is not searched
    // again until mergeFrom clears the cache.
    if (m_mapPropertyRanges != null && m_mapPropertyRanges.containsKey(prop)) {
      // Found the stored value, either its null or a list of ranges.
      return (StickyRange[]) m_mapPropertyRanges.get(prop);
    }

    // We need to compute the values.
    return storePropertyRange((ISourceDocument)getDocument(), prop);
  }
  
  public ISourceElementGroup getGroup()
  {
    // Callers get null here, not an empty group.
    return null;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see workshop9.sourceeditor.element.ISourceElement#getDiagnostics()
   */
  public List getDiagnostics()
  {
    // Callers get null here, not an empty list.
    return null;
  }
  
  /**
   * Method for debugging
   */
  public void debugDump(StringBuffer buf, int depth)
  {
    buf.append('\n');
    for (int i=0; i<depth*3; ++i) buf.append(' ');
    buf.append(getClass().getName());
    // Passing a non-null String also requires a String-compatible or null default, so the name is
    // printed only then. Each depth level indents three spaces.
    if (propInDescriptors(PROP_NAME, new String())) {
      buf.append(' ').append(getProperty(PROP_NAME));
    }

    Range r = getRange();
    buf.append(" (").append(r.getStart()).append(", ").append(r.getEnd()).append(")");
    for (int i=0; i<getChildCount(); ++i) {
      ((DefaultSourceElement) getChild(i)).debugDump(buf, depth+1);
    }
  }

  /**
   * Default implementation listing the class name and the type, name and
   * value properties, one level deep.
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    // This removes the package prefix and its dot. For class a.b.Page, the package a.b has length
    // 3, so substring(4) yields "Page".
    buf.append(getClass().getName().
        substring(getClass().getPackage().getName().length()+1));

    if (propInDescriptors("type", null)) {
      Object o = getProperty("type");
      if (o != null) {
        buf.append(" t:").append(o);
      }
    }
    if (propInDescriptors("name", null)) {
      Object o = getProperty("name");
      if (o != null) {
        buf.append(" n:").append(o);
      }
    }
    if (propInDescriptors("value", null)) {
      Object o = getProperty("value");
      if (o != null) {
        buf.append(" v:").append(o);
      }
    }
    return buf.toString();
  }
  
  //
  // helpers
  //

  public void setReadLock(boolean on)
  {
    // Model is always locked to disable annoying locking code
  }

  /**
   * Like setReadLock, this is a no-op, so the lock and unlock pairs in this class take no lock.
   */
  public void setWriteLock(boolean on)
  {
    // Model is always locked to disable annoying locking code
  }

  /**
   * This always returns true, so every lock-required assertion in this class passes whatever the
   * thread holds.
   */
  private boolean verifyThreadLock(boolean writer)
  {
    return true;
  }

  /**
   * This always returns true after calling getDocument, so the two-way edit assertions never fail.
   */
  public boolean debugOnlyCheckLockState(Thread t, int required) 
  {
    getDocument();
    return true;
  }
  
  /**
   * This reports a held write lock for any thread.
   */
  public boolean holdsWriteLock(Thread t) {
    return true;
  }

}
