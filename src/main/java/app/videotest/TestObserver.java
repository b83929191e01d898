package app.videotest;

/** Something that watches a running video test. */
public interface TestObserver {
}
