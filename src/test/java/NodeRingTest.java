import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NodeRingTest {
    @Test
    public void takesUnusedThenCyclesTheUsedAndTakesReturnedOnesFirst() {
        Game game = Game.start();
        game.newGame();
        GameScreen screen = game.screen();
        EnemyUnit a = new EnemyUnit(screen), b = new EnemyUnit(screen), c = new EnemyUnit(screen);
        NodeRing ring = new NodeRing(new Entity[] {a, b, c});
        assertNull(ring.first);

        assertSame(a, ring.takeNext());
        assertSame(b, ring.takeNext());
        assertSame(c, ring.takeNext());
        assertSame(a, ring.first);
        // all in use: the used ones come round again, from the first
        assertSame(a, ring.takeNext());
        assertSame(b, ring.takeNext());
        assertSame(c, ring.takeNext());
        assertSame(a, ring.takeNext());

        ring.moveToEnd(b);
        assertSame(c, a.next);
        assertSame(b, ring.takeNext());
        // b is in use again, at the end: a, c, b
        assertSame(a, ring.first);
        assertSame(b, c.next);
        assertNull(b.next);

        ring.moveToEnd(a);
        assertSame(c, ring.first);

        // a ring of one hands out its one entity, and again once it is in use
        NodeRing single = new NodeRing(new Entity[] {a});
        assertSame(a, single.takeNext());
        assertSame(a, single.takeNext());
    }
}
