/*
 * Checks that LPKVOSubject's change observable gives each subscriber only the values set after it
 * subscribed. It does this by capturing System.out while replaying the demo's steps and comparing
 * the printed text.
 */
package com.baijiayun.livecore;

import static org.junit.Assert.assertEquals;

import com.baijiayun.livecore.utils.LPKVOSubject;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ObservableDemoTest {

    @Test
    public void eachSubscriberPrintsTheChangesAfterItSubscribed() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer before the comparison. The finally
        // block restores the real stream even if a step throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // the steps of ObservableDemo.main, without its closing wait
            LPKVOSubject<Integer> subject = new LPKVOSubject<>(2);
            subject.newObservableOfParameterChanged().subscribe(ObservableDemo.createLoggingObserver("test1"));
            subject.setParameter(3);
            subject.newObservableOfParameterChanged().subscribe(ObservableDemo.createLoggingObserver("test2"));
            subject.setParameter(4);
        } finally {
            System.setOut(out);
        }
        // test1 subscribed before 3 and 4 were set, but test2 only before 4, and the starting 2
        // prints for neither. That gives three lines, each ended by the separator, which is why
        // the joined text ends with an empty string.
        assertEquals(String.join(System.lineSeparator(), "test1:    onNext: 3", "test1:    onNext: 4",
                "test2:    onNext: 4", ""), printed.toString());
    }
}
