/**
 * Places up to three new pieces on random empty cells per generate() call, with the odds for each
 * kind of piece set by the stored difficulty. A roll per piece picks a skip or mixer, a bomb,
 * color, star or mult piece, or an ordinary hunter whose unit value comes from pickUnit. pickUnit
 * and generate share per-call flags that let a value repeat, while the skip and mixer flags carry
 * over to the next call. Running out of empty cells sets the game phase to 8.
 */
public final class LevelGenerator
{
  private Board map = null;
  private PlayCanvas game = null;
  private Piece lastUnit = null;
  private boolean skipPlacement;
  private boolean skipSecondary;
  private boolean previousSkip;
  private boolean previousMixer;
  private boolean spawnedSkip;
  private boolean spawnedMixer;
  protected static boolean bombPlaced;
  protected static boolean multPlaced;
  public static int difficulty;
  private int lastChoice;
  public static int choiceCount = 6;

  public LevelGenerator(PlayCanvas game, Board map)
  {
    this.map = map;
    this.game = game;
    this.skipPlacement = false;
    this.skipSecondary = false;
    this.previousMixer = false;
    this.previousSkip = false;
    loadDifficulty();
  }

  public final void loadDifficulty()
  {
    difficulty = SettingsStore.getDifficulty();
    switch (difficulty)
    {
    case 1:
      choiceCount = 4;
      break;
    case 2:
      choiceCount = 5;
      break;
    case 3:
      choiceCount = 6;
    }
  }

  public final void generate()
  {
    int mutant3 = 0;
    int mutant2 = 0;
    int secondary = 0;
    int skip = 0;

    int r = -1;
    int b = -1;
    this.game.messageBar.showFooter(GameMIDlet.strings.get("s1"));
    switch (difficulty)
    {
    case 1:
      mutant3 = 15;
      mutant2 = 30;
      secondary = 15;
      skip = 10;
      break;
    case 2:
      mutant3 = 35;
      mutant2 = 10;
      secondary = 10;
      skip = 7;
      break;
    case 3:
      mutant3 = 35;
      mutant2 = 5;
      secondary = 5;
      skip = 4;
    }

    this.spawnedSkip = false;
    this.spawnedMixer = false;
    bombPlaced = false;
    multPlaced = false;

    int createCount = 3;
    int i = 0;
    while (i < createCount)
    {
      int variant = -1;
      int type = Piece.TYPE_HUNTER;
      int ran = RandomUtil.nextBits(8);

      // Thresholds scale percents to 255: for difficulty 2, 255*35/100 = 89 and 255*10/100 = 25,
      // so rolls 26 to 88 give a skip or mixer and rolls below 25 a bomb, color, star or mult
      // piece. On difficulty 1, any roll below 38 gives a skip or mixer.
      if (((difficulty == 2) || (difficulty == 3)) && (ran < 255 * mutant3 / 100) && (ran > 255 * mutant2 / 100) || ((difficulty == 1) && (ran < 255 * mutant3 / 100)))
      {
        // The low bit of the roll chooses a skip or a mixer.
        if ((type = ran & 0x1) == 1)
          type = Piece.TYPE_SKIP;
        else
          type = Piece.TYPE_MIXER;
        r = -1;

        boolean spawnFlag = false;
        switch (type)
        {
        case Piece.TYPE_SKIP:
          spawnFlag = this.previousSkip;
          this.spawnedSkip = (!this.previousSkip);
          break;
        case Piece.TYPE_MIXER:
          spawnFlag = this.previousMixer;
          this.spawnedMixer = (!this.previousMixer);
        }

        // A special type placed last turn is not placed again; the piece falls back to a hunter with
        // a normal unit choice.
        if (spawnFlag)
        {
          type = Piece.TYPE_HUNTER;
          b = r = pickUnit(b, secondary, skip);
        }

      }
      else if (ran < 255 * mutant2 / 100)
      {
        // The low two bits choose among four types. Bombs and mults also raise static flags and show
        // a message.
        switch (ran & 0x3)
        {
        case 0:
          bombPlaced = true;
          Piece.ready = false;
          type = Piece.TYPE_BOMB;
          r = -1;
          this.game.messageBar.showMessage(GameMIDlet.strings.get("m1"));
          break;
        case 1:
          type = Piece.TYPE_COLOR;
          r = -1;
          break;
        case 2:
          type = Piece.TYPE_STAR;
          r = -1;
          break;
        case 3:
          multPlaced = true;
          type = Piece.TYPE_MULT;
          this.game.messageBar.showMessage(GameMIDlet.strings.get("m2"));
          b = r = pickUnit(b, secondary, skip);
          variant = RandomUtil.nextBits(2);
        }

      }
      else
      {
        b = r = pickUnit(b, secondary, skip);
      }
      int len;
      // With no empty cell left, placement stops early, so fewer than three pieces may be added.
      if ((len = Board.emptyCells.size()) == 0)
      {
        this.game.gameLogic.phase = 8;
        break;
      }

      int idx = RandomUtil.nextInt(8, len);
      Point p = this.map.takeEmptyCell(idx);
      this.lastUnit = new Piece(this.game, type, r, p, variant);
      this.game.pieces.add(this.lastUnit, true);
      // Board cells are indexed row first, by y then x.
      Board.pieces[p.y][p.x] = this.lastUnit;
      i++;
    }

    // Carried to the next call: a skip placed now makes the next call turn skip rolls into
    // hunters, and since spawnedSkip is then false, the call after that allows skips again.
    this.previousSkip = this.spawnedSkip;
    this.previousMixer = this.spawnedMixer;
    if (Board.emptyCells.size() == 0)
    {
      this.game.gameLogic.phase = 8;
    }
    // Both repeat flags last one call only.
    this.skipPlacement = false;
    this.skipSecondary = false;
  }

  private final int pickUnit(int last, int secondary, int skip)
  {
    // After a skip roll, every later pick in this call repeats the same value.
    if (this.skipPlacement)
      return last;
    if (last == -1)
    {
      // This is the first ordinary pick in a call, because b starts at -1.
      this.lastChoice = RandomUtil.nextInt(3, choiceCount);
      return this.lastChoice;
    }
    int ran;
    if ((ran = RandomUtil.nextBits(8)) < 255 * skip / 100)
    {
      this.skipPlacement = true;
      return last;
    }
    if ((ran < 255 * secondary / 100) && (!this.skipSecondary))
    {
      this.skipSecondary = true;
      return last;
    }
    int choice = RandomUtil.nextInt(3, choiceCount);
    // Steps forward with wrap-around until the value differs from both the call's first pick and
    // the previous one; for example, with choiceCount 4, lastChoice 3 and last 0, a roll of 3
    // becomes 0, then 1.
    while ((choice == this.lastChoice) || (choice == last))
    {
      choice++;
      choice %= choiceCount;
    }
    return choice;
  }
}
