package app.videotest;

/** Something that watches a running video test (also named listener.TestEventListener). */
public interface TestObserver {
}
