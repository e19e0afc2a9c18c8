package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The card rules, the computer seats and the settlement of Board. */
public class BoardTest {

	/** A mask of the named cards ("3".."10", J, Q, K, A, 2, SJ, BJ), each rank taking the next suit. */
	private static long cards(String names) {
		String order = "3 4 5 6 7 8 9 10 J Q K A 2";
		long mask = 0;
		String[] list = names.trim().split(" +");
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals("SJ") || list[i].equals("BJ")) {
				mask |= 1L << (list[i].equals("SJ") ? 52 : 53);
				continue;
			}
			int st = java.util.Arrays.asList(order.split(" ")).indexOf(list[i]);
			int bit = (st + 2) % 13 * 4;
			while ((mask >> bit & 1L) != 0)
				bit++;
			mask |= 1L << bit;
		}
		return mask;
	}

	private static int kind(String names) {
		return Board.typeOf(cards(names)) & 15;
	}

	@Test
	public void recognizesEveryPlayAndRefusesOthers() {
		assertEquals(Board.SINGLE, kind("BJ"));
		assertEquals(Board.PAIR, kind("2 2"));
		assertEquals(Board.TRIPLE, kind("9 9 9"));
		assertEquals(Board.TRIPLE_ONE, kind("9 9 9 3"));
		assertEquals(Board.TRIPLE_PAIR, kind("9 9 9 3 3"));
		assertEquals(Board.STRAIGHT, kind("10 J Q K A"));
		assertEquals(Board.PAIRS, kind("3 3 4 4 5 5"));
		assertEquals(Board.PLANE, kind("3 3 3 4 4 4 5 5 5 6 6 6"));
		assertEquals(Board.PLANE_ONES, kind("7 7 7 8 8 8 3 J"));
		assertEquals(Board.PLANE_PAIRS, kind("7 7 7 8 8 8 3 3 J J"));
		assertEquals(Board.FOUR_TWO, kind("6 6 6 6 3 K"));
		assertEquals(Board.FOUR_PAIRS, kind("6 6 6 6 3 3 K K"));
		assertEquals(Board.BOMB, kind("6 6 6 6"));
		assertEquals(Board.ROCKET, kind("SJ BJ"));
		// chain length and main strength are in the code
		assertEquals(Board.STRAIGHT | 2 << 4 | 7 << 8, Board.typeOf(cards("5 6 7 8 9 10 J")));
		// no 2 or joker in a chain, no four-card straight, no two-pair chain, no pair of unlike cards
		assertEquals(0, kind("J Q K A 2"));
		assertEquals(0, kind("3 4 5 6"));
		assertEquals(0, kind("3 3 4 4"));
		assertEquals(0, kind("3 4"));
		assertEquals(0, kind("K K K A A A 2 2 2 3 4 5"));
		assertEquals(0, kind("9 9 9 3 4"));
	}

	@Test
	public void playBeatsOnlyByTheRules() {
		assertTrue(Board.beats(Board.typeOf(cards("2")), Board.typeOf(cards("A"))));
		assertTrue(Board.beats(Board.typeOf(cards("BJ")), Board.typeOf(cards("SJ"))));
		assertFalse(Board.beats(Board.typeOf(cards("K")), Board.typeOf(cards("A"))));
		assertFalse(Board.beats(Board.typeOf(cards("A A")), Board.typeOf(cards("K"))));
		assertFalse(Board.beats(Board.typeOf(cards("4 5 6 7 8 9")), Board.typeOf(cards("3 4 5 6 7"))));
		assertTrue(Board.beats(Board.typeOf(cards("4 4 4 3 3")), Board.typeOf(cards("3 3 3 A A"))));
		assertTrue(Board.beats(Board.typeOf(cards("3 3 3 3")), Board.typeOf(cards("10 J Q K A"))));
		assertTrue(Board.beats(Board.typeOf(cards("4 4 4 4")), Board.typeOf(cards("3 3 3 3"))));
		assertFalse(Board.beats(Board.typeOf(cards("2 2 2 2 3 4")), Board.typeOf(cards("3 3 3 3"))));
		assertTrue(Board.beats(Board.typeOf(cards("SJ BJ")), Board.typeOf(cards("2 2 2 2"))));
		assertFalse(Board.beats(Board.typeOf(cards("2 2 2 2")), Board.typeOf(cards("SJ BJ"))));
	}

	/** Seat 0 follows seat 2's pair of 9s. */
	private static Board following() {
		Board b = new Board();
		b.hands[0] = cards("3 5 10 10 Q Q Q");
		b.hand = new byte[20];
		int k = 0;
		for (int bit = 0; bit < 54; bit++)
			if ((b.hands[0] >> bit & 1L) != 0)
				b.hand[k++] = (byte) (bit + 1);
		b.sortHand(0);
		b.lastPlays[2] = cards("9 9");
		b.updateHints();
		return b;
	}

	/** Raises one card of the named rank, as the up key does. */
	private static void selectOnly(Board b, String name) {
		for (int i = 0; i < b.hand.length; i++)
			if (b.hand[i] > 0 && Board.typeOf(1L << (b.hand[i] - 1)) == Board.typeOf(cards(name))) {
				b.hand[i] = Board.select(b.hand[i]);
				b.autoSelect(false, i);
				return;
			}
	}

	@Test
	public void selectionIsCheckedAgainstTheTable() {
		Board b = following();
		selectOnly(b, "3");
		b.collectSelection();
		assertFalse(b.isValidPlay());
		b = following();
		// raising one 10 completes the weakest pair above 9s
		selectOnly(b, "10");
		b.collectSelection();
		assertEquals(cards("10 10"), b.lastPlays[0]);
		assertTrue(b.isValidPlay());
		b.removeSelected();
		assertEquals(cards("3 5 Q Q Q"), b.hands[0]);
		assertEquals(5, b.cardCounts[0]);
		b.lastPlays[2] = cards("J J");
		b.updateHints();
		assertTrue(b.canBeat());
		b.lastPlays[2] = cards("K K");
		b.updateHints();
		assertFalse(b.canBeat());
	}

	@Test
	public void arrangedDealsHoldTheirCards() {
		Board b = new Board();
		b.random = new Random(7);
		b.startDeal(false, true, 4, 0, 0, 0, 0, 0);
		b.shuffle();
		b.deal();
		assertEquals(3L << 52, b.hands[0] & 3L << 52);
		long all = b.bottomCards;
		for (int s = 0; s < 3; s++) {
			assertEquals(17, Board.countCards(b.hands[s], true));
			assertEquals(0, all & b.hands[s]);
			all |= b.hands[s];
		}
		assertEquals((1L << 54) - 1, all);
		// cup 5: no opponent gets the rocket, even when it is planted on one
		b.startDeal(false, true, 1, 0, 100, 0, 0, 0);
		b.shuffle();
		b.deal();
		assertTrue((b.hands[1] & 3L << 52) != 3L << 52 && (b.hands[2] & 3L << 52) != 3L << 52);
	}

	/** Whole rounds between three computer seats: every play is legal and the points add up. */
	@Test
	public void computerSeatsPlayOnlyLegalPlays() {
		for (int game = 0; game < 300; game++) {
			Board b = new Board();
			b.random = new Random(game);
			b.startDeal(false, false, game % 6, 40, 25, 25, 1, 2);
			b.setSingle(70, 0, 8);
			b.setDouble(70, 3, 3);
			b.setThree(60, 2, 2);
			b.shuffle();
			b.deal();
			for (int s = 0; s < 3; s++)
				b.computeBid(s);
			b.ownerIndex = game % 3;
			b.addBottomCards();
			int seat = b.ownerIndex;
			for (int turn = 0; turn < 200; turn++) {
				b.clearSeat(seat);
				long table = b.lastPlays[(seat + 2) % 3] != 0 ? b.lastPlays[(seat + 2) % 3] : b.lastPlays[(seat + 1) % 3];
				b.aiAct((byte) seat, 0, false);
				b.aiAct((byte) seat, 1, turn % 7 == 3);
				long play = b.lastPlays[seat];
				assertEquals(play, play & b.hands[seat]);
				if (table == 0)
					assertTrue(Board.typeOf(play) > 0);
				else
					assertTrue(play == 0 || Board.beats(Board.typeOf(play), Board.typeOf(table)));
				b.aiAct((byte) seat, 2, false);
				if (play != 0)
					b.playCounts[seat]++;
				if (!b.canPlay(seat))
					break;
				seat = (seat + 1) % 3;
			}
			assertFalse(b.canPlay(seat));
			b.settle((byte) seat);
			assertEquals(0, b.roundScores[0] + b.roundScores[1] + b.roundScores[2]);
			assertEquals(seat == b.ownerIndex, b.roundScores[b.ownerIndex] > 0);
		}
	}

	@Test
	public void settlementCountsBidMultiplierAndSpring() {
		Board b = new Board();
		b.ownerIndex = 1;
		b.bids[1] = 3;
		b.multiplier = 4;
		b.playCounts[0] = 2;
		b.playCounts[1] = 5;
		b.settle((byte) 1);
		assertEquals(0, b.springType);
		assertEquals(24, b.roundScores[1]);
		assertEquals(-12, b.roundScores[0]);
		// the farmers never played: spring doubles
		b.playCounts[0] = 0;
		b.settle((byte) 1);
		assertEquals(1, b.springType);
		assertEquals(48, b.roundScores[1]);
		// the landlord played once and lost: anti-spring doubles
		b.playCounts[1] = 1;
		b.settle((byte) 2);
		assertEquals(-1, b.springType);
		assertEquals(-48, b.roundScores[1]);
		assertEquals(24, b.roundScores[2]);
	}
}
