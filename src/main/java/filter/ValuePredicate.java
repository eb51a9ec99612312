package filter;

import java.util.function.Predicate;

/** Decides whether a value may be copied. */
public interface ValuePredicate extends Predicate<Object> {
}
