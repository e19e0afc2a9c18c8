package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The card game of one table: the 54 cards, the deal, the bidding, the plays and their rules, the
 * two computer seats and the settlement.
 * A card byte is bit + 1 (1..54); 0 is an empty slot and a negative value is a selected card.
 * A mask (long) holds bit k < 52 for suit k & 3 and face k / 4 (A, 2, 3 .. K); bit 52 is the small
 * joker and bit 53 the big joker.
 * A play type holds the kind in bits 0..3, the main strength in bits 4..7 and the chain length
 * (cards of a straight, pairs, triples; 1 otherwise) in bits 8..11.
 */
public final class Board {

	static final int SINGLE = 1, PAIR = 2, TRIPLE = 3, TRIPLE_ONE = 4, TRIPLE_PAIR = 5, STRAIGHT = 6,
			PAIRS = 7, PLANE = 8, PLANE_ONES = 9, PLANE_PAIRS = 10, FOUR_TWO = 11, FOUR_PAIRS = 12,
			BOMB = 13, ROCKET = 14;
	/** Cards of each rank in the main group, by kind. */
	private static final int[] GROUP = { 0, 1, 2, 3, 3, 3, 1, 2, 3, 3, 3, 4, 4, 4, 1 };
	/** Size of each kicker (1 single, 2 pair), by kind. */
	private static final int[] KICK = { 0, 0, 0, 0, 1, 2, 0, 0, 0, 1, 2, 1, 2, 0, 0 };
	/** Shortest chain, by kind. */
	private static final int[] MIN_LEN = { 0, 1, 1, 1, 1, 1, 5, 3, 2, 2, 2, 1, 1, 1, 1 };
	private static final String NAMES = "3 4 5 6 7 8 9 10J Q K A 2 SJBJ";
	private static final long JOKERS = 3L << 52;

	/** What the screen reads of a seat: playsLeft is the number of plays that empty the hand. */
	public static final class Player {
		public int playsLeft;
	}

	public int handSize = 17;
	public byte[] hand = new byte[20];
	public long[] hands = new long[3];
	public int[] cardCounts = new int[3];
	public long bottomCards;
	public int dealCount = 3;
	public int[] bids = { -1, -1, -1 };
	public int bidRound = 2;
	public int ownerIndex = -1;
	public int firstBidder = 2;
	public int multiplier = 1;
	public long[] lastPlays = new long[3];
	public int[] lastPlayTypes = { -1, -1, -1 };
	public int[] playCounts = new int[3];
	public int[] roundScores = new int[3];
	public int springType;
	public Player[] players = { new Player(), new Player(), new Player() };

	Random random = new Random();
	private final byte[] deck = new byte[54];
	private long playedMask;
	private final long[] hints = new long[64];
	private int hintCount;
	private int dealType;
	private boolean cupBombs, cupSafe;
	private int bombPct, rocketPct, planePct, minBombs, maxBombs, extraMode;
	private final int[] patternPct = new int[3], patternMin = new int[3], patternMax = new int[3];

	public static int suitOf(int c) {
		int bit = Math.abs(c) - 1;
		return bit < 52 ? bit & 3 : bit - 48;
	}

	public static int rankOf(int c) {
		int bit = Math.abs(c) - 1;
		return bit < 52 ? bit / 4 + 1 : bit - 38;
	}

	public static byte select(byte c) {
		return (byte) -Math.abs(c);
	}

	public static byte deselect(byte c) {
		return (byte) Math.abs(c);
	}

	/** 0 = "3" .. 10 = "K", 11 = "A", 12 = "2", 13 small joker, 14 big joker. */
	static int strength(int bit) {
		return bit < 52 ? (bit / 4 + 11) % 13 : bit - 39;
	}

	/** With cards true the number of cards, else the number of different ranks. */
	public static int countCards(long mask, boolean cards) {
		int n = 0;
		int[] c = counts(mask);
		for (int i = 0; i < 15; i++)
			n += cards ? c[i] : (c[i] > 0 ? 1 : 0);
		return n;
	}

	public static String cardsToString(long mask) {
		StringBuffer sb = new StringBuffer();
		int[] c = counts(mask);
		for (int st = 0; st < 15; st++)
			for (int i = 0; i < c[st]; i++)
				sb.append(NAMES.substring(st * 2, st * 2 + 2).trim()).append(' ');
		return sb.toString().trim();
	}

	private static int[] counts(long mask) {
		int[] c = new int[15];
		for (int b = 0; b < 54; b++)
			if ((mask >> b & 1L) != 0)
				c[strength(b)]++;
		return c;
	}

	/** The first n cards of strength st in mask, or 0 if it holds fewer. */
	private static long pick(long mask, int st, int n) {
		int base = st < 13 ? (st + 2) % 13 * 4 : st + 39;
		int top = st < 13 ? base + 4 : base + 1;
		long out = 0;
		for (int b = base; b < top && n > 0; b++)
			if ((mask >> b & 1L) != 0) {
				out |= 1L << b;
				n--;
			}
		return n > 0 ? 0 : out;
	}

	private static int code(int kind, int st, int len) {
		return kind | st << 4 | len << 8;
	}

	private static boolean chain(int kind) {
		return kind >= STRAIGHT && kind <= PLANE_PAIRS;
	}

	private static int kickers(int kind, int len) {
		return KICK[kind] == 0 ? 0 : kind >= FOUR_TWO ? 2 : len;
	}

	/** The type of a play made of mask, or 0 if the cards make no play. */
	public static int typeOf(long mask) {
		int n = countCards(mask, true);
		if (n == 0)
			return 0;
		int[] c = counts(mask);
		if (n == 2 && c[13] == 1 && c[14] == 1)
			return code(ROCKET, 13, 1);
		for (int k = 0; k < 13; k++) {
			// Bombs first, so that four cards of a rank are never a triple with one.
			int kind = k == 0 ? BOMB : k;
			// Four with two has a fixed count; the other kinds repeat main group and kicker.
			int unit = kind >= FOUR_TWO ? n : GROUP[kind] + KICK[kind];
			int len = n % unit == 0 ? n / unit : 0;
			if (kind >= FOUR_TWO && n != GROUP[kind] + kickers(kind, 1) * KICK[kind]
					|| len < MIN_LEN[kind] || !chain(kind) && len != 1)
				continue;
			for (int st = chain(kind) ? 12 - len : 14; st >= 0; st--) {
				int[] r = new int[15];
				boolean ok = true;
				for (int i = 0; i < 15; i++)
					r[i] = c[i];
				for (int i = 0; i < len && ok; i++) {
					ok = r[st + i] >= GROUP[kind];
					r[st + i] -= GROUP[kind];
				}
				for (int i = 0; i < 15 && ok; i++)
					ok = KICK[kind] == 0 ? r[i] == 0 : r[i] % KICK[kind] == 0;
				if (ok)
					return code(kind, st, len);
			}
		}
		return 0;
	}

	/** Whether a play of type a may be laid on a play of type b (0: a leads). */
	public static boolean beats(int a, int b) {
		int ka = a & 15, kb = b & 15;
		if (ka == 0)
			return false;
		if (kb == 0 || ka == ROCKET)
			return true;
		if (kb == ROCKET)
			return false;
		if (ka == BOMB && kb != BOMB)
			return true;
		return ka == kb && a >> 8 == b >> 8 && (a >> 4 & 15) > (b >> 4 & 15);
	}

	/**
	 * Adds to out the plays of hand of one kind and length with main strength from minSt, weakest
	 * first. Split 0 takes only whole rank groups, 1 may split groups but not bombs or the rocket,
	 * 2 may split anything.
	 */
	private static int addPlays(long[] out, int n, long hand, int kind, int len, int minSt, int split) {
		int[] c = counts(hand);
		if (kind == ROCKET) {
			if (c[13] == 1 && c[14] == 1 && n < out.length)
				out[n++] = pick(hand, 13, 1) | pick(hand, 14, 1);
			return n;
		}
		int g = GROUP[kind];
		boolean rocket = c[13] + c[14] == 2;
		for (int st = minSt; st <= (chain(kind) ? 12 - len : 14) && n < out.length; st++) {
			long m = 0;
			for (int i = 0; i < len; i++) {
				int s = st + i;
				if (c[s] < g || split == 0 && c[s] != g || split < 2 && g < 4 && (c[s] == 4 || s > 12 && rocket)) {
					m = 0;
					break;
				}
				m |= pick(hand, s, g);
			}
			int need = kickers(kind, len);
			for (int pass = 0; pass < 2 && need > 0 && m != 0; pass++)
				for (int s = 0; s < 15 && need > 0; s++) {
					if (s >= st && s < st + len || c[s] < KICK[kind] || pass == 0 && c[s] != KICK[kind]
							|| split < 2 && (c[s] == 4 || s > 12 && rocket) || (m & pick(hand, s, 1)) != 0)
						continue;
					m |= pick(hand, s, KICK[kind]);
					need--;
				}
			if (m != 0 && need == 0)
				out[n++] = m;
		}
		return n;
	}

	/** Plays of hand that beat a play of type t: same kind first, then bombs and the rocket. */
	private static int addBeating(long[] out, long hand, int t, int split) {
		int kind = t & 15, st = t >> 4 & 15;
		int n = 0;
		if (kind < BOMB)
			n = addPlays(out, 0, hand, kind, t >> 8, st + 1, split);
		if (kind != ROCKET)
			n = addPlays(out, n, hand, BOMB, 1, kind == BOMB ? st + 1 : 0, 2);
		return addPlays(out, n, hand, ROCKET, 1, 0, 2);
	}

	/** Splits hand into plays: rocket, bombs, planes, straights, pair chains, triples, pairs, singles. */
	private static int decompose(long hand, long[] out) {
		int n = addPlays(out, 0, hand, ROCKET, 1, 0, 2);
		n = addPlays(out, n, hand, BOMB, 1, 0, 2);
		for (int i = 0; i < n; i++)
			hand &= ~out[i];
		int[] order = { PLANE, STRAIGHT, PAIRS, TRIPLE, PAIR, SINGLE };
		for (int o = 0; o < order.length; o++) {
			int kind = order[o];
			for (int len = chain(kind) ? 12 : 1; len >= MIN_LEN[kind]; len--) {
				long[] found = new long[1];
				while (addPlays(found, 0, hand, kind, len, 0, 2) > 0) {
					out[n++] = found[0];
					hand &= ~found[0];
				}
			}
		}
		// Give each triple and plane its singles, else its pairs, from the lowest.
		for (int i = 0; i < n; i++) {
			int t = typeOf(out[i]);
			if ((t & 15) != TRIPLE && (t & 15) != PLANE)
				continue;
			for (int size = 1; size < 3; size++) {
				int need = t >> 8;
				long add = 0;
				for (int j = 0; j < n && need > 0; j++)
					if (out[j] != 0 && (typeOf(out[j]) & 15) == size && (typeOf(out[j]) >> 4 & 15) < 11) {
						add |= out[j];
						need--;
					}
				if (need == 0) {
					for (int j = 0; j < n; j++)
						if ((out[j] & add) != 0)
							out[j] = 0;
					out[i] |= add;
					break;
				}
			}
		}
		int k = 0;
		for (int i = 0; i < n; i++)
			if (out[i] != 0)
				out[k++] = out[i];
		return k;
	}

	// ---- deal ----

	/** Clears the table: no seat shows cards. */
	public void reset() {
		for (int s = 0; s < 3; s++) {
			lastPlays[s] = 0;
			lastPlayTypes[s] = -1;
		}
	}

	public void resetDeal(int type) {
		dealType = type;
		for (int i = 0; i < 3; i++)
			patternPct[i] = 0;
		bombPct = rocketPct = planePct = minBombs = maxBombs = extraMode = 0;
		cupBombs = cupSafe = false;
	}

	/** Chance in percent that seat 0 gets a straight of min..max cards (min 0: the rule minimum). */
	public void setSingle(int pct, int min, int max) {
		setPattern(0, pct, min, max);
	}

	/** Chance that seat 0 gets a chain of min..max pairs. */
	public void setDouble(int pct, int min, int max) {
		setPattern(1, pct, min, max);
	}

	/** Chance that seat 0 gets a plane of min..max triples. */
	public void setThree(int pct, int min, int max) {
		setPattern(2, pct, min, max);
	}

	private void setPattern(int i, int pct, int min, int max) {
		patternPct[i] = pct;
		patternMin[i] = min;
		patternMax[i] = max;
	}

	/** 1: seat 0 also gets the big joker. */
	public void setExtraMode(int mode) {
		extraMode = mode;
	}

	/**
	 * Arranged deal. Type 1 plants bombs, an opponent rocket and an opponent plane; 2 and 3 also
	 * give seat 0 its patterns; 4 is the first game (seat 0 holds the rocket, a bomb and a
	 * straight); 5 gives seat 0 a plane. bombPct is the chance that a planted bomb goes to an
	 * opponent, rocketPct and planePct the chances of an opponent rocket and plane, and
	 * minBombs..maxBombs the number of planted bombs. cupBombs breaks up opponent bombs half of
	 * the time; cupSafe keeps the two jokers out of one opponent's hand.
	 */
	public void startDeal(boolean cupBombs, boolean cupSafe, int type, int bombPct, int rocketPct, int planePct,
			int minBombs, int maxBombs) {
		this.cupBombs = cupBombs;
		this.cupSafe = cupSafe;
		dealType = type;
		this.bombPct = bombPct;
		this.rocketPct = rocketPct;
		this.planePct = planePct;
		this.minBombs = minBombs;
		this.maxBombs = maxBombs;
	}

	public void shuffle() {
		for (int i = 0; i < 54; i++)
			deck[i] = (byte) i;
		for (int i = 53; i > 0; i--) {
			int j = random.nextInt(i + 1);
			byte t = deck[i];
			deck[i] = deck[j];
			deck[j] = t;
		}
	}

	private int rnd(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** Moves cards from the pool to a seat if they are all free and fit. */
	private boolean plant(int seat, long mask) {
		long pool = ~(hands[0] | hands[1] | hands[2]);
		if (mask == 0 || (mask & pool) != mask || countCards(hands[seat] | mask, true) > handSize)
			return false;
		hands[seat] |= mask;
		return true;
	}

	/** Plants a chain of len groups of g cards at a random free place. */
	private void plantChain(int seat, int g, int len) {
		int from = rnd(13 - len);
		for (int i = 0; i < 13 - len; i++) {
			int st = (from + i) % (13 - len);
			long m = 0;
			for (int j = 0; j < len; j++) {
				long p = pick(~(hands[0] | hands[1] | hands[2]), st + j, g);
				m = p == 0 ? 0 : m | p;
				if (p == 0)
					break;
			}
			if (plant(seat, m))
				return;
		}
	}

	private void plantBomb(int seat) {
		int from = rnd(13);
		for (int i = 0; i < 13 && !plant(seat, pick(~(hands[0] | hands[1] | hands[2]), (from + i) % 13, 4)); i++)
			;
	}

	/** Per-round reset, then the deal: planted cards first, the rest from the shuffled deck. */
	public void deal() {
		reset();
		multiplier = 1;
		ownerIndex = -1;
		bidRound = 2;
		playedMask = 0;
		springType = 0;
		hintCount = 0;
		bottomCards = 0;
		for (int s = 0; s < 3; s++) {
			bids[s] = -1;
			playCounts[s] = roundScores[s] = cardCounts[s] = 0;
			hands[s] = 0;
			players[s].playsLeft = 0;
		}
		if (dealType == 4) {
			plant(0, JOKERS);
			plantBomb(0);
			plantChain(0, 1, 5);
		} else if (dealType >= 1 && dealType <= 5) {
			if (rnd(100) < rocketPct)
				plant(1 + rnd(2), JOKERS);
			for (int n = minBombs + rnd(maxBombs - minBombs + 1); n > 0; n--)
				plantBomb(rnd(100) < bombPct ? 1 + rnd(2) : 0);
			if (rnd(100) < planePct)
				plantChain(1 + rnd(2), 3, 2);
			for (int i = dealType == 5 ? 2 : 0; i < 3 && dealType != 1; i++)
				if (rnd(100) < patternPct[i]) {
					int min = Math.max(patternMin[i], MIN_LEN[STRAIGHT + i]);
					plantChain(0, i + 1, min + rnd(Math.max(patternMax[i], min) - min + 1));
				}
			if (extraMode == 1)
				plant(0, 1L << 53);
		}
		int seat = 0;
		for (int i = 0; i < 54; i++) {
			long bit = 1L << deck[i];
			if (((hands[0] | hands[1] | hands[2]) & bit) != 0)
				continue;
			for (int k = 0; k < 3 && !plant(seat, bit); k++)
				seat = (seat + 1) % 3;
			if ((hands[seat] & bit) == 0)
				bottomCards |= bit;
			seat = (seat + 1) % 3;
		}
		for (int s = 1; s < 3; s++) {
			if (cupSafe && (hands[s] & JOKERS) == JOKERS)
				swap(s, 1L << 53);
			long[] bombs = new long[5];
			for (int i = addPlays(bombs, 0, hands[s], BOMB, 1, 0, 2) - 1; i >= 0 && cupBombs; i--)
				if (rnd(2) == 0)
					swap(s, bombs[i] & -bombs[i]);
		}
		int k = 0;
		for (int i = 0; i < 54; i++)
			if ((hands[0] >> deck[i] & 1L) != 0)
				hand[k++] = (byte) (deck[i] + 1);
		while (k < hand.length)
			hand[k++] = 0;
	}

	/** Trades card bit of seat s for the lowest card of seat 0. */
	private void swap(int s, long bit) {
		long low = 0;
		for (int st = 0; st < 13 && low == 0; st++)
			low = pick(hands[0], st, 1);
		hands[s] = hands[s] & ~bit | low;
		hands[0] = hands[0] & ~low | bit;
	}

	/** deal() has already given every card; the screen only animates the counts. */
	public void dealStep() {
	}

	public void finishDeal() {
		for (int s = 0; s < 3; s++)
			cardCounts[s] = countCards(hands[s], true);
	}

	private static int sortKey(byte c) {
		int bit = Math.abs(c) - 1;
		return c == 0 ? -1 : strength(bit) * 4 + (bit < 52 ? bit & 3 : 0);
	}

	/** Sorts seat 0's hand: cards first, from the strongest; the selection is kept. */
	public void sortHand(int seat) {
		if (seat != 0)
			return;
		for (int i = 1; i < hand.length; i++) {
			byte c = hand[i];
			int j = i;
			for (; j > 0 && sortKey(hand[j - 1]) < sortKey(c); j--)
				hand[j] = hand[j - 1];
			hand[j] = c;
		}
	}

	// ---- bidding ----

	/** The computer seat's bid: 1..3 above the highest other bid, or 0 to pass. */
	public void computeBid(int seat) {
		int[] c = counts(hands[seat]);
		int score = c[14] * 4 + c[13] * 3 + c[12] * 2 + c[11] + (c[13] + c[14] == 2 ? 2 : 0);
		for (int st = 0; st < 13; st++)
			if (c[st] == 4)
				score += 4;
		int bid = score >= 10 ? 3 : score >= 7 ? 2 : score >= 5 ? 1 : 0;
		int high = 0;
		for (int s = 0; s < 3; s++)
			if (s != seat && bids[s] > high)
				high = bids[s];
		bids[seat] = bid > high ? bid : 0;
		bidRound = (bids[1] != 0 ? 1 : 0) + (bids[2] != 0 ? 1 : 0);
	}

	public void addBottomCards() {
		hands[ownerIndex] |= bottomCards;
		cardCounts[ownerIndex] += dealCount;
		if (ownerIndex != 0)
			return;
		int k = 0;
		for (int b = 0; b < 54; b++)
			if ((bottomCards >> b & 1L) != 0) {
				while (hand[k] != 0)
					k++;
				hand[k] = (byte) (b + 1);
			}
	}

	public void analyzeHand(int seat) {
		long h = hands[seat];
		players[seat].playsLeft = h == 0 ? 0 : typeOf(h) > 0 ? 1 : Math.max(2, decompose(h, new long[20]));
	}

	// ---- play ----

	private boolean leads(int s) {
		return lastPlays[(s + 1) % 3] == 0 && lastPlays[(s + 2) % 3] == 0;
	}

	/** The seat whose cards s must beat: the previous seat, or the one before it. */
	private int tableSeat(int s) {
		return lastPlays[(s + 2) % 3] != 0 ? (s + 2) % 3 : (s + 1) % 3;
	}

	/** Seat 0's plays that beat the table, weakest first, for the hint and auto-select. */
	public void updateHints() {
		hintCount = leads(0) ? 0 : addBeating(hints, hands[0], typeOf(lastPlays[tableSeat(0)]), 1);
	}

	/** Index in hand of the left-most card of the weakest hint, 0 if there is none. */
	public int findHint() {
		for (int i = 0; hintCount > 0 && i < hand.length; i++)
			if (hand[i] != 0 && (hints[0] >> (Math.abs(hand[i]) - 1) & 1L) != 0)
				return i;
		return 0;
	}

	public boolean canBeat() {
		return leads(0) || hintCount > 0;
	}

	/** After the card at index was raised alone when following, raises the rest of the first hint holding its rank. */
	public void autoSelect(boolean leading, int index) {
		int selected = 0;
		for (int i = 0; i < hand.length; i++)
			if (hand[i] < 0)
				selected++;
		if (leading || selected != 1 || hand[index] >= 0)
			return;
		int st = strength(-hand[index] - 1);
		for (int h = 0; h < hintCount; h++) {
			int[] need = counts(hints[h]);
			if (need[st] == 0)
				continue;
			need[st]--;
			for (int i = 0; i < hand.length; i++)
				if (hand[i] > 0 && need[strength(hand[i] - 1)] > 0) {
					need[strength(hand[i] - 1)]--;
					hand[i] = select(hand[i]);
				}
			return;
		}
	}

	/** Takes the seat's cards off the table (the selection in hand stays). */
	public void clearSeat(int s) {
		lastPlays[s] = 0;
	}

	public void collectSelection() {
		lastPlays[0] = 0;
		for (int i = 0; i < hand.length; i++)
			if (hand[i] < 0)
				lastPlays[0] |= 1L << (-hand[i] - 1);
	}

	public boolean hasPlayed(int s) {
		return lastPlays[s] != 0;
	}

	/** Whether seat 0's selection is a play that may go on the table now. */
	public boolean isValidPlay() {
		int t = typeOf(lastPlays[0]);
		return t > 0 && (leads(0) || beats(t, typeOf(lastPlays[tableSeat(0)])));
	}

	public void removeSelected() {
		hands[0] &= ~lastPlays[0];
		int k = 0;
		for (int i = 0; i < hand.length; i++)
			if (hand[i] != 0 && (lastPlays[0] >> (Math.abs(hand[i]) - 1) & 1L) == 0)
				hand[k++] = hand[i];
		while (k < hand.length)
			hand[k++] = 0;
		cardCounts[0] = countCards(hands[0], true);
		analyzeHand(0);
	}

	public void commitPlay(int s) {
		lastPlayTypes[s] = lastPlays[s] == 0 ? 0 : typeOf(lastPlays[s]);
		playedMask |= lastPlays[s];
	}

	public int getPlayType(int s) {
		return typeOf(lastPlays[s]);
	}

	public int countPlayed(int s, boolean cards) {
		return countCards(lastPlays[s], cards);
	}

	/** Every card played this round. */
	public long playedCards() {
		return playedMask;
	}

	public boolean canPlay(int s) {
		return hands[s] != 0;
	}

	/**
	 * A computer seat's turn: phase 0 looks at the hand, phase 1 chooses the play (lastPlays, 0 to
	 * pass), phase 2 takes it from the hand. An assist turn plays weakly.
	 */
	public void aiAct(byte seat, int phase, boolean assist) {
		if (phase == 0) {
			analyzeHand(seat);
		} else if (phase == 1) {
			lastPlays[seat] = leads(seat) ? lead(seat, assist) : follow(seat, assist);
		} else {
			hands[seat] &= ~lastPlays[seat];
			cardCounts[seat] -= countCards(lastPlays[seat], true);
			commitPlay(seat);
			analyzeHand(seat);
		}
	}

	/** The fewest cards held by a seat playing against s. */
	private int enemyCards(int s) {
		int min = 20;
		for (int e = 0; e < 3; e++)
			if (e != s && (s == ownerIndex || e == ownerIndex))
				min = Math.min(min, countCards(hands[e], true));
		return min;
	}

	private long lead(int seat, boolean assist) {
		long h = hands[seat];
		int[] c = counts(h);
		for (int st = 0; assist && st < 15; st++)
			if (c[st] > 0)
				return pick(h, st, 1);
		if (typeOf(h) > 0)
			return h;
		long[] groups = new long[20];
		int n = decompose(h, groups);
		int enemy = enemyCards(seat);
		long best = 0;
		int bestKey = 0;
		for (int i = 0; i < n; i++) {
			int t = typeOf(groups[i]);
			int kind = t & 15;
			// The weakest group first, the longer of equals; bombs last unless one group is left
			// after them. Against an enemy about to go out: singles from the highest, pairs late.
			int key = (t >> 4 & 15) * 16 - countCards(groups[i], true);
			if (kind >= BOMB)
				key = n == 2 ? -1000 : key + 1000;
			else if (kind == SINGLE && enemy == 1)
				key = 500 - (t >> 4 & 15);
			else if (kind == PAIR && enemy == 2)
				key += 400;
			if (best == 0 || key < bestKey) {
				best = groups[i];
				bestKey = key;
			}
		}
		return best;
	}

	private long follow(int seat, boolean assist) {
		int from = tableSeat(seat);
		int t = typeOf(lastPlays[from]);
		long h = hands[seat];
		if (assist)
			return 0;
		if (beats(typeOf(h), t))
			return h;
		boolean mate = seat != ownerIndex && from != ownerIndex;
		if (mate && ((t >> 4 & 15) >= 11 || countCards(hands[from], true) <= 2))
			return 0;
		// Whole groups first; against an enemy a group may be split. Bombs and the rocket only when
		// the enemy is near the end, this hand nearly out, or the play is big.
		long[] plays = new long[32];
		int kind = t & 15;
		int n = addBeating(plays, h, t, 0);
		if (!mate && (n == 0 || (typeOf(plays[0]) & 15) != kind))
			n = addBeating(plays, h, t, 1);
		boolean urgent = enemyCards(seat) <= 4 || players[seat].playsLeft <= 2 || (t >> 4 & 15) >= 11 || kind >= STRAIGHT;
		return n == 0 || (typeOf(plays[0]) & 15) >= BOMB && (mate || kind < BOMB && !urgent) ? 0 : plays[0];
	}

	/**
	 * Settlement when winner has emptied the hand. Spring (the farmers never played) and
	 * anti-spring (the landlord played once) double the points; the landlord wins or loses twice
	 * what each farmer does.
	 */
	public void settle(byte winner) {
		int l = ownerIndex;
		boolean landlordWon = winner == l;
		springType = 0;
		if (landlordWon && playCounts[(l + 1) % 3] == 0 && playCounts[(l + 2) % 3] == 0)
			springType = 1;
		else if (!landlordWon && playCounts[l] <= 1)
			springType = -1;
		int unit = Math.max(1, bids[l]) * multiplier * (springType != 0 ? 2 : 1);
		for (int s = 0; s < 3; s++)
			roundScores[s] = (s == l ? 2 * unit : -unit) * (landlordWon ? 1 : -1);
		firstBidder = winner;
	}

	// ---- drawing ----

	/**
	 * Draws the cards of mask from the strongest, in rows of perRow cards spacing pixels apart,
	 * each row centred on x (or ending at x with alignRight), rows half a card apart. Every caller
	 * passes faceDown false.
	 */
	public void drawCards(Graphics g, int size, int x, int y, long mask, int perRow, int spacing, boolean highlight,
			boolean alignRight, boolean faceDown) {
		int[] wh = Draw.cardSize(size);
		int n = countCards(mask, true);
		int i = 0;
		for (int st = 14; st >= 0; st--)
			for (int b = 53; b >= 0; b--) {
				if ((mask >> b & 1L) == 0 || strength(b) != st)
					continue;
				int row = i / perRow;
				int inRow = Math.min(perRow, n - row * perRow);
				int w = (inRow - 1) * spacing + wh[0];
				int left = (alignRight ? x - w : x - w / 2) + i % perRow * spacing;
				Draw.drawCard(g, size, b < 52 ? b & 3 : 53 - b, b < 52 ? b / 4 : 13, left, y + row * wh[1] / 2,
						highlight);
				i++;
			}
	}

	public void drawCards(Graphics g, int size, int x, int y, long mask, int perRow, int spacing, boolean highlight,
			boolean alignRight) {
		drawCards(g, size, x, y, mask, perRow, spacing, highlight, alignRight, false);
	}
}
