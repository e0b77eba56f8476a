package workshop9.sourceeditor.compiler.javelinx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import workshop9.sourceeditor.FormattingException;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;

/**
 * When added to the CompilerSvc as a manager, this manager prevents formatting as
 * long as a batch is being processed.
 */
public class BatchFormatManager extends DefaultManager {

	/**
	 * Pending ranges per document. A key being present means a batch is open for that document,
	 * even while its list is still empty.
	 */
	Map<ISourceDocument, List<Range>> _reformatRanges = new HashMap<ISourceDocument, List<Range>>();
	
	public BatchFormatManager() {
		super();
	}
	
	/**
	 * Opening a batch that is already open keeps the ranges collected so far.
	 */
	public void startReformatBatch(ISourceDocument doc) {
		if (!_reformatRanges.containsKey(doc)) {
			_reformatRanges.put(doc, new ArrayList<Range>());
		}
	}
	
	public void endReformatBatch(ISourceDocument doc) {
		if (_reformatRanges.containsKey(doc)) {
			List<Range> list = _reformatRanges.get(doc);
			// Subtracting starts works for document offsets. It would overflow only for starts
			// more than Integer.MAX_VALUE apart.
			Collections.sort(list, new Comparator() {
				
				public int compare(Object o1, Object o2) {
					// sort in ascending order of start
					return ((Range) o1).getStart() - ((Range) o2).getStart();
				}
			});
			// A formatting failure is only logged. The batch is still closed below, so its ranges
			// are dropped either way.
			try {
				CompilerSvc.get().reformatDocumentRanges(doc, list, 1);
			} catch (FormattingException e) {
				MessageSvc.get().logException(e);
			}
			_reformatRanges.remove(doc);
		}
	}
	
	/**
	 * Returns false when no batch is open for doc, in which case nothing is queued.
	 */
	public boolean reformatDocumentRange(ISourceDocument doc, Range range) {
		if (_reformatRanges.containsKey(doc)) {
			List<Range> list = _reformatRanges.get(doc);
			// Queued ranges are shifted before the new range is added, so the new range itself is
			// never shifted.
			adjustRanges(list, range);
			list.add(range);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Treats range as text of range.getLength() inserted at range.getStart(). For example, a new
	 * range at 5 with length 3 turns [10,20] into [13,23] and [2,8] into [2,11].
	 */
	private void adjustRanges(List<Range> ranges, Range range) {
		//try to adjust pending ranges so they are not in conflict
		for (Range currentRange : ranges) {
			if (currentRange.getStart() >= range.getStart()) {
				//entire new range is before this
				currentRange.setStart(currentRange.getStart() + range.getLength());
				currentRange.setEnd(currentRange.getEnd() + range.getLength());
			} else if (currentRange.getEnd() > range.getStart()) {
				currentRange.setEnd(currentRange.getEnd() + range.getLength());
			}			
		}
	}

	/**
	 * For example, offset 5 with deletedSize 3 turns [10,20] into [7,17]. It turns [2,8] into
	 * [2,5], because a range straddling the offset shrinks by the deleted size, but not below the offset.
	 */
	public void adjustReformatRange(ISourceDocument doc, int offset, int deletedSize) {
		List<Range> list = null;
		if (_reformatRanges.containsKey(doc)) {
			list = _reformatRanges.get(doc);
		}
		if (list == null) return;

		for (Range currentRange : list) {
			if (currentRange.getStart() >= offset) {
				//entire deletion is before this
				currentRange.setStart(currentRange.getStart() - deletedSize);
				currentRange.setEnd(currentRange.getEnd() - deletedSize);
			} else if (currentRange.getEnd() > offset) {
				currentRange.setEnd(Math.max(offset, currentRange.getEnd() - deletedSize));
			}			
		}
	}

	/**
	 * Does nothing unless a batch is open for doc.
	 */
	public void adjustReformatRange(ISourceDocument doc, Range range) {
		if (_reformatRanges.containsKey(doc)) {
			List<Range> list = _reformatRanges.get(doc);
			adjustRanges(list, range);
		}
	}

}
