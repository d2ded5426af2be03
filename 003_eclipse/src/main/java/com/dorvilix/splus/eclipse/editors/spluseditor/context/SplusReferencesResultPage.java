/*
 * Shows the results of an S-PLUS reference search in a search view page, either as a flat table of
 * files or as a project, folder and file tree. Each configure method gives its viewer a
 * FileLabelProvider wrapped in the workbench decorators, a content provider and a sorter. It also
 * keeps the content provider in a field, so that clear and elementsChanged can forward to it. Each
 * field stays null until its layout is configured. Opening a match opens the file, and for an
 * SplusEditor it selects a range that the result computes from the editor's document.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.internal.ui.text.FileLabelProvider;
import org.eclipse.search.internal.ui.text.FileSearchPage;
import org.eclipse.search.internal.ui.text.IFileSearchContentProvider;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SplusReferencesResultPage extends AbstractTextSearchViewPage {

	/**
	 * clear old search result
	 */
	public void clear() {
		// Either provider can still be null, because only the layouts that have been configured
		// have one; when both exist, both are cleared.
		if (m_contentTableProvider != null)
			m_contentTableProvider.clear();
		if (m_contentTreeProvider != null)
			m_contentTreeProvider.clear();
	}

	protected void configureTableViewer(TableViewer viewer) {
		// Hash lookup lets the viewer map elements to items through a hash table, which keeps the
		// testFindItem and update calls in elementsChanged fast on large results.
		viewer.setUseHashlookup(true);
		// The table passes 0 where the tree passes SHOW_LABEL.
		FileLabelProvider innerLabelProvider= new FileLabelProvider(this, 0);
		viewer.setLabelProvider(new DecoratingLabelProvider(innerLabelProvider, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		viewer.setContentProvider(new SplusReferencesTableContentProvider(this));
		setComparatorSorter(viewer, innerLabelProvider);
		// The provider is read back from the viewer so that clear and elementsChanged reach the
		// same instance the viewer uses.
		m_contentTableProvider = (SplusReferencesTableContentProvider)viewer.getContentProvider();
	}

	protected void configureTreeViewer(TreeViewer viewer) {
		viewer.setUseHashlookup(true);
		FileLabelProvider innerLabelProvider= new FileLabelProvider(this, FileLabelProvider.SHOW_LABEL);
		viewer.setLabelProvider(new DecoratingLabelProvider(innerLabelProvider, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		// The tree provider is given the viewer because it calls add and refresh on it directly;
		// the table provider asks the page for its viewer on each call instead.
		viewer.setContentProvider(new SplusReferencesTreeContentProvider(viewer));
		setComparatorSorter(viewer, innerLabelProvider);
		m_contentTreeProvider = (SplusReferencesTreeContentProvider)viewer.getContentProvider();
	}
	
	/**
	 * Sets the sorter through reflection: tries setComparator first and
	 * falls back to setSorter if that fails.
	 */
	private void setComparatorSorter(StructuredViewer viewer, FileLabelProvider labelProvider) {
		// One sorter instance is built from the undecorated inner label provider, not from the
		// decorating wrapper.
		FileSearchPage.DecoratorIgnoringViewerSorter sorter= new FileSearchPage.DecoratorIgnoringViewerSorter(labelProvider);
		try {
			// The class and the method are both looked up by name on the viewer's runtime class,
			// so a JFace without ViewerComparator or setComparator ends in a caught exception.
			// Each such exception only prints its stack trace, and control then falls through to
			// the setSorter attempt.
			Class c = Class.forName("org.eclipse.jface.viewers.ViewerComparator"); //$NON-NLS-1$
			Method m = viewer.getClass().getMethod("setComparator", new Class[] {c}); //$NON-NLS-1$
			m.invoke(viewer, new Object[] {sorter});
			// Returning here skips the setSorter attempt once setComparator has succeeded.
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		try {
			// If this second lookup also fails, the only result is printed stack traces and the
			// viewer gets no sorter.
			Class c = Class.forName("org.eclipse.jface.viewers.ViewerSorter"); //$NON-NLS-1$
			Method m = viewer.getClass().getMethod("setSorter", new Class[] {c}); //$NON-NLS-1$
			m.invoke(viewer, new Object[] {sorter});
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (IllegalArgumentException se) {
			se.printStackTrace();
		} catch (ClassNotFoundException se) {
			se.printStackTrace();
		} catch (NoSuchMethodException se) {
			se.printStackTrace();
		} catch (IllegalAccessException se) {
			se.printStackTrace();
		} catch (InvocationTargetException se) {
			se.printStackTrace();
		}
	}

	public void elementsChanged(Object[] objects) {
		if (m_contentTableProvider != null)
			m_contentTableProvider.elementsChanged(objects);
		if (m_contentTreeProvider != null)
			m_contentTreeProvider.elementsChanged(objects);
	}

	/**
	 * Table content provider.
	 */
	private class SplusReferencesTableContentProvider implements IStructuredContentProvider, IFileSearchContentProvider {
		/**
		 * Returned for any input that is not a SplusReferencesResult.
		 */
		private final Object[] EMPTY_ARR= new Object[0];
		private SplusReferencesResult fResult;
		private SplusReferencesResultPage fPage;

		public SplusReferencesTableContentProvider(SplusReferencesResultPage page) {
			fPage=page;
		}

		public void dispose() {
			// nothing to do
		}

		/**
		 * With a limit of 1000 and 1500 result files, only the first 1000 elements are returned.
		 * With a limit of 0, or no limit, all of them are returned.
		 */
		public Object[] getElements(Object element) {
			if (element instanceof SplusReferencesResult) {
				Object[] elements = ((SplusReferencesResult) element).getElements();
				int elementLimit= getElementLimit();
				if (elementLimit > 0 && elements.length > elementLimit) {
					Object[] shrinkedElements= new Object[elementLimit];
					System.arraycopy(elements, 0, shrinkedElements, 0, elementLimit);
					return shrinkedElements;
				} 
				return elements;
			}
			return EMPTY_ARR;
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Only a SplusReferencesResult replaces fResult; any other input, including null,
			// leaves the previous result in place for elementsChanged to read.
			if (newInput instanceof SplusReferencesResult)
				fResult= (SplusReferencesResult) newInput;
		}

		public void elementsChanged(Object[] objects) {
			TableViewer viewer = getViewer();
			// Files that already have a row are updated in place, files with no matches left are
			// removed, and new files are added only while the table holds fewer rows than the
			// table limit.
			int elementLimit= getElementLimit();
			boolean limitPages= elementLimit > 0;
			for (int i= 0; i < objects.length; i++) {
				// Example: with a limit of 2 and 2 rows showing, a new file with matches is
				// skipped, an existing row is updated, and a file whose count is now 0 is removed.
				if (fResult.getMatchCount(objects[i]) > 0) {
					if (viewer.testFindItem(objects[i]) != null)
						viewer.update(objects[i], null);
					else {
						if (!limitPages || viewer.getTable().getItemCount() < elementLimit)
							viewer.add(objects[i]);
					}					
				} else {
					viewer.remove(objects[i]);
				}
			}
		}

		private TableViewer getViewer() {
			// The viewer is fetched from the page on every call instead of being stored.
			return (TableViewer)fPage.getViewer();
		}

		/** The page's table limit; 0 or less means no cap. */
		private int getElementLimit() {
			Integer limit= fPage.getElementLimit();
			// A null limit maps to 0, which means no cap.
			return limit == null ? 0 : limit.intValue();
		}

		public void clear() {
			// Refresh re-reads getElements from the current input, so the rows are rebuilt from
			// the result itself.
			getViewer().refresh();
		}
	}

	/**
	 * Tree content provider.
	 */
	private class SplusReferencesTreeContentProvider implements ITreeContentProvider, IFileSearchContentProvider {
		private final Object[] EMPTY_ARR= new Object[0];
		private SplusReferencesResult fResult;
		private AbstractTreeViewer fTreeViewer;
		/**
		 * Maps each parent to the set of its children. Top-level nodes are stored under fResult as
		 * the key. initialize rebuilds the map, and insert and remove keep it up to date.
		 */
		private Map fChildrenMap;

		public SplusReferencesTreeContentProvider(AbstractTreeViewer viewer) {
			fTreeViewer= viewer;
		}

		/**
		 * The roots are the children stored under whatever input object the viewer passes in,
		 * normally fResult.
		 */
		public Object[] getElements(Object element) {
			return getChildren(element);
		}

		public void dispose() {
			// nothing to do
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (newInput instanceof SplusReferencesResult) 
				initialize((SplusReferencesResult) newInput);
		}

		/**
		 * Synchronized with elementsChanged so that a rebuild and an incremental update cannot
		 * interleave. Elements are inserted without touching the viewer, because the viewer reads
		 * the new map when it refreshes.
		 */
		protected synchronized void initialize(SplusReferencesResult result) {
			fResult= result;
			fChildrenMap= new HashMap();
			if (result != null) {
				Object[] elements = result.getElements();
				for (int i= 0; i < elements.length; i++) {
					insert(elements[i], false);
				}
			}
		}

		/**
		 * Walks from the element up through its ancestors, linking each one to its parent. For
		 * /P/src/a.sp it adds a.sp under src, then src under P, and P, which has no parent, under
		 * fResult. It stops at the first link that already exists, since every ancestor above it
		 * is already present, and refreshes that parent.
		 */
		protected void insert(Object child, boolean refreshViewer) {
			Object parent= getParent(child);
			while (parent != null) {
				if (insertChild(parent, child)) {
					if (refreshViewer) {
						fTreeViewer.add(parent, child);
					}
				} else {
					if (refreshViewer) {
						fTreeViewer.refresh(parent);
					}
					return;
				}
				child= parent;
				parent= getParent(child);
			}
			// Reached only when the walk ended at an element with no parent, which is a project or
			// a non-resource element.
			if (insertChild(fResult, child)) {
				if (refreshViewer) {
					fTreeViewer.add(fResult, child);
				}
			}
		}

		private boolean insertChild(Object parent, Object child) {
			Set children= (Set) fChildrenMap.get(parent);
			if (children == null) {
				children= new HashSet();
				fChildrenMap.put(parent, children);
			}
			// Returns true only for a new child; adding a duplicate leaves the set unchanged.
			return children.add(child);
		}

		/**
		 * A node that still has children is kept and only refreshed. A leaf with no matches is
		 * dropped from the map and from its parent's set, and then its parent goes through the
		 * same check. So removing the last file in a folder also removes the folder, and so on up
		 * to the project, unless a parent still has children or matches of its own.
		 */
		protected void remove(Object element, boolean refreshViewer) {
			if (hasChildren(element)) {
				if (refreshViewer) {
					fTreeViewer.refresh(element);
				}
			} else {
				if (fResult.getMatchCount(element) == 0) {
					fChildrenMap.remove(element);
					Object parent= getParent(element);
					if (parent != null) {
						removeFromSiblings(element, parent);
						remove(parent, refreshViewer);
					} else {
						removeFromSiblings(element, fResult);
						if (refreshViewer) {
							// A top-level node has been removed, so the whole tree is refreshed.
							fTreeViewer.refresh();
						}
					}
				} else {
					// The leaf still has matches, so it stays and is refreshed.
					if (refreshViewer) {
						fTreeViewer.refresh(element);
					}
				}
			}
		}

		private void removeFromSiblings(Object element, Object parent) {
			Set siblings= (Set) fChildrenMap.get(parent);
			if (siblings != null) {
				siblings.remove(element);
			}
		}

		public Object[] getChildren(Object parentElement) {
			Set children= (Set) fChildrenMap.get(parentElement);
			if (children == null) 
				return EMPTY_ARR;
			// The array is built from a HashSet, so it has no fixed order; any ordering comes from
			// the viewer's sorter.
			return children.toArray();
		}

		public Object getParent(Object element) {
			// projects are the top level of the tree
			if (element instanceof IProject)
				return null;
			// Elements that are not resources have no parent and sit at the top level, as projects
			// do.
			if (element instanceof IResource)
				return ((IResource) element).getParent();
			return null;
		}

		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}

		public synchronized void elementsChanged(Object[] objects) {
			for (int i= 0; i < objects.length; i++) {
	            // Each element with matches is inserted and shown in the viewer; each element
	            // without matches goes through the removal walk.
	            if (fResult.getMatchCount(objects[i]) > 0) {
	            	insert(objects[i], true);
	            } else {
	            	remove(objects[i], true);
	            }
	        }
		}

		public void clear() {
			// The map is rebuilt from the current result before the whole tree is refreshed.
			initialize(fResult);
			fTreeViewer.refresh();
		}
	}

	/**
	 * Set in configureTableViewer and configureTreeViewer.
	 */
	private SplusReferencesTableContentProvider m_contentTableProvider;
	private SplusReferencesTreeContentProvider m_contentTreeProvider;

	@Override
	protected void showMatch(Match match, int currentOffset,
			int currentLength, boolean activate) throws PartInitException {
		// The match element is cast to IFile and opened on the active workbench page.
		IEditorPart part = IDE.openEditor(
				SearchPlugin.getActivePage(), 
				(IFile) match.getElement(),
				activate);

		// Only an SplusEditor gets a selection, and its offset and length come from the result and
		// the open document rather than from currentOffset and currentLength. Any other editor is
		// only opened.
		if(part instanceof SplusEditor) {
			SplusEditor splusEditor = (SplusEditor)part;
			IDocument document = splusEditor.getDocumentProvider().getDocument(splusEditor.getEditorInput());
			SplusReferencesResult result = (SplusReferencesResult)getInput();

			splusEditor.selectAndReveal(
					result.getMatchStartPos(document, match),
					result.getMatchLength(document, match));
		}
	}
}
