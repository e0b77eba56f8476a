/*
 * Exposes a character range of a source model as a Reader, consuming it front to back by advancing
 * _start toward the fixed _end. close marks the range exhausted, so later reads return -1.
 */
package workshop9.sourceeditor.document;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import workshop9.sourceeditor.model.ISourceModel;

public class SourceModelReader extends Reader
{
    private ISourceModel _model;
    private int _start;
    private int _end;

    public SourceModelReader(ISourceModel model, int start, int length)
    {
        _model = model;
        _start = start;
        // _end is exclusive: start 10 with length 5 covers offsets 10 to 14.
        _end = start + length;
    }

    public void close() throws IOException
    {
        _start = _end;
    }

    public int read(char[] cbuf, int off, int len)
    {
        if (_start >= _end)
        {
            return -1;
        }

        Segment text = new Segment();
        // Partial return lets getText hand back fewer characters than requested, so the loop
        // copies chunk by chunk until the request is filled.
        text.setPartialReturn(true);

        // Caps the request at what remains: len 100 with 30 characters left reads 30.
        int realLen = Math.min(len, _end - _start);
        int remaining = realLen;
        int destOffset = off;

        try
        {
            while (remaining > 0)
            {
                _model.getText(_start, remaining, text);
                System.arraycopy(text.array, text.offset, cbuf, destOffset, text.count);
                remaining -= text.count;
                _start += text.count;
                destOffset += text.count;
            }
        }
        catch (BadLocationException e)
        {
            assert false :
                "BadLocationException in TokenizationBuffer reader: " + e.getLocalizedMessage() +
                "\n\toff = " + off +
                "\n\tlen = " + len +
                "\n\trealLen = " + realLen +
                "\n\tremaining = " + remaining +
                "\n\tdestOffset = " + destOffset +
                "\n\tcbuf.length = " + cbuf.length +
                "\n\t_start = " + _start +
                "\n\t_end = " + _end;

            // With assertions off, a bad location reports end of stream, though _start may already
            // have advanced past copied chunks.
            realLen = -1;
        }

        return realLen;
    }
}
