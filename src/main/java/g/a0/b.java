/*
 * Writes and reads versioned fields in a Parcel as length-prefixed blocks. p opens a block with a
 * placeholder length and the field id, and a() goes back to fill in the length when the next block
 * opens. i scans block headers until it reaches the requested id, and b() creates a child that
 * shares the three caches.
 */
package g.a0;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

public class b extends a {
    public final Parcel e;
    public final int g;
    public final String h;
    public final int f;

    /**
     * Maps each written field id to the Parcel offset of its block header, which a() uses to patch
     * the length.
     */
    public final SparseIntArray d = new SparseIntArray();
    /**
     * Id of the field currently being written, where -1 means none is open.
     */
    public int i = -1;
    /**
     * Offset of the next block header to read, which starts at the start bound.
     */
    public int j = 0;
    /**
     * Id of the last block header read, where -1 means none has been read yet.
     */
    public int k = -1;

    public b(Parcel p) {
        // Uses the Parcel's current position and total size as the read bounds, with an empty
        // prefix and new caches.
        this(p, p.dataPosition(), p.dataSize(), "", new g.f.a<String, Method>(), new g.f.a<String, Method>(),
                new g.f.a<String, Class>());
    }

    public b(Parcel p, int start, int end, String prefix, g.f.a<String, Method> readCache,
             g.f.a<String, Method> writeCache, g.f.a<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.e = p;
        this.f = start;
        this.g = end;
        this.j = start;
        this.h = prefix;
    }

    @Override
    public a b() {
        // The child starts at the current position. Its end is the outer end if nothing has been
        // read yet (j == f), otherwise the start of the next block, which keeps it inside the
        // current field.
        return new b(this.e, this.e.dataPosition(),
                this.j == this.f ? this.g : this.j, this.h + "  ", this.a_4,
                this.b, this.c_4);
    }

    @Override
    public void a() {
        // With no field open there is no header to patch.
        if (this.i >= 0) {
            int offset = this.d.get(this.i);
            int pos = this.e.dataPosition();
            this.e.setDataPosition(offset);
            // The length counts the 8-byte header itself, so a header at offset 100 followed by
            // one int ends at 112 and stores 12.
            this.e.writeInt(pos - offset);
            this.e.setDataPosition(pos);
        }
    }

    @Override
    public void p(int fieldId) {
        // Closes the previous block before its header offset is replaced.
        a();
        this.i = fieldId;
        this.d.put(this.i, this.e.dataPosition());
        // The placeholder 0 is overwritten by a() once the block ends.
        this.e.writeInt(0);
        this.e.writeInt(this.i);
    }

    @Override
    public boolean f() {
        // Reads the 1 or 0 that q writes.
        return this.e.readInt() != 0;
    }

    @Override
    public byte[] g() {
        int length = this.e.readInt();
        // A negative length is the -1 that r writes for null.
        if (length < 0) {
            return null;
        }

        byte[] arr = new byte[length];
        this.e.readByteArray(arr);
        return arr;
    }

    @Override
    public CharSequence h() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    @Override
    public boolean i(int fieldId) {
        while (true) {
            if (this.j < this.g) {
                // After a header is read the Parcel sits just past it, so a match leaves the
                // field's data next in line.
                if (this.k == fieldId) {
                    return true;
                }
                // Ids are compared as decimal strings, so with fieldId 3 a current 12 keeps
                // scanning because "12" sorts before "3", while 5 stops the scan. The starting -1
                // always scans, since "-" sorts before digits.
                if (String.valueOf(this.k).compareTo(String.valueOf(fieldId)) > 0) {
                    return false;
                } else {
                    // Moves to the next header and advances j by the stored length, for example
                    // from 100 to 112.
                    this.e.setDataPosition(this.j);
                    int length = this.e.readInt();
                    this.k = this.e.readInt();
                    this.j += length;
                }
            } else if (this.k == fieldId) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public int j() {
        return this.e.readInt();
    }

    @Override
    public <T extends Parcelable> T l() {
        // Uses the class loader of b to load the Parcelable's class.
        return this.e.readParcelable(b.class.getClassLoader());
    }

    @Override
    public String n() {
        return this.e.readString();
    }

    @Override
    public void q(boolean val) {
        this.e.writeInt(val ? 1 : 0);
    }

    @Override
    public void r(byte[] bytes) {
        if (bytes != null) {
            this.e.writeInt(bytes.length);
            this.e.writeByteArray(bytes);
            return;
        }
        this.e.writeInt(-1);
    }

    @Override
    public void s(CharSequence val) {
        // Pairs with CHAR_SEQUENCE_CREATOR in h, which reads this format back.
        TextUtils.writeToParcel(val, this.e, 0);
    }

    @Override
    public void t(int val) {
        this.e.writeInt(val);
    }

    @Override
    public void u(Parcelable parcelable) {
        this.e.writeParcelable(parcelable, 0);
    }

    @Override
    public void v(String val) {
        this.e.writeString(val);
    }
}
