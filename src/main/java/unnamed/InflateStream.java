package unnamed;

/**
 * The caller's side of a decode: input is taken from inBuf at inPos (inAvail bytes left),
 * output goes to outBuf at outPos (outAvail bytes of room). The totals count every byte taken and
 * handed out; checksumValue is the Adler-32 of the output when the decoder keeps one.
 */
public final class InflateStream {

    public byte[] inBuf;
    public int inPos;
    public int inAvail;
    public long inTotal;
    public byte[] outBuf;
    public int outPos;
    public int outAvail;
    public long outTotal;
    public long checksumValue;
    public String errorMsg;
}
