package formatter;

import java.util.function.Supplier;

/**
 * Text of a named value in a report: the value that the value supplier gives.
 */
public final class ValueFormatter {
    /**
     * Only the value supplier is read for the text; the name supplier and kind are only held.
     */
    public final Supplier nameSupplier;
    public final int kind;
    public final Supplier valueSupplier;

    public ValueFormatter(Supplier nameSupplier, int kind, Supplier valueSupplier) {
        this.nameSupplier = nameSupplier;
        this.kind = kind;
        this.valueSupplier = valueSupplier;
    }

    @Override
    public String toString() {
        // A null value prints as the text "null" rather than throwing.
        return String.valueOf(valueSupplier.get());
    }
}
