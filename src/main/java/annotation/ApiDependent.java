package annotation;

/** Marks code whose behaviour depends on the API level of the device. */
public @interface ApiDependent {
}
