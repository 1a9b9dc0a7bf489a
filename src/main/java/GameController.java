/*
 * Runs one game's turn cycle as a numbered phase machine that update() advances one step per call.
 * Phase 1 generates pieces. Phases 2, 4, 6, 7 and 8 keep flushing the queued piece tasks until
 * tasks reports idle. Phase 3 resolves special pending pieces through handlePiece, and phase 5
 * checks board lines. The round then either restarts at phase 1 or returns control to the player
 * with phase 0, while phase 8 ends the game. canReach answers path queries for the selected piece
 * by flood filling empty cells, and the score helpers add to one static, difficulty-scaled total
 * shared by every instance.
 */
import java.util.Stack;

public final class GameController
{   
    private PlayCanvas screen = null;
    private Board board = null;

    /**
     * Queue of pieces being animated or waiting to be resolved; update() reads its idle, pending,
     * hasSkip and hasColor state.
     */
    protected TaskQueue tasks = null;
    
    /**
     * Step that update() runs next; 0 and any value above 8 fall to the default case, so the
     * controller does nothing until a phase is set again.
     */
    public int phase;
    
    /**
     * Static, so every controller shares one total and each new controller resets it to zero.
     */
    private static int score;
    
    public GameController( PlayCanvas _screen, Board _board )
    {
        screen = _screen;
        board = _board;
        // Links the board back to this controller. tasks starts null and must be set before
        // update() runs.
        board.logic = this;
        
        score = 0;
    }
    
    /**
     * Meant to be called repeatedly: each flushing phase calls tasks.flush() once per call and
     * moves on only on the first call that finds tasks idle.
     */
    public final void update()
    {
        switch( phase )
        {
            case 1:
                PlayCanvas.state = PlayCanvas.STATE_PLAYING;

                screen.generator.generate();    
                
                // Phase 8 is kept if generate has moved the game there.
                if( phase != 8 )
                    phase = 2;
                  
                break;
                
            case 2:
                // After the generated pieces have finished, finishTurn hands control to the
                // player.
                if( !tasks.idle ) // pending
                    tasks.flush();
                else
                    finishTurn();
                    
                break;
                
            case 3:
                // handlePiece sets phase 4 each time, so every special pending piece is handled
                // within this one call before flushing starts.
                for( int i = 0; i < tasks.pending.size(); i++ )
                {
                    Piece piece;
                    if( ( piece = ( Piece )tasks.pending.elementAt( i ) ).type != Piece.TYPE_STAR && piece.type != Piece.TYPE_HUNTER )
                        handlePiece( piece );
                }
                break;

            case 4:
                if( !tasks.idle ) // pending
                    tasks.flush();
                else
                    phase = 5;
                break;
                
            case 5:
                // checkAllLines can switch the phase to 6, which skips the normal round end and
                // instead finishes the cleared lines' tasks before returning to the player.
                screen.messageBar.showFooter( GameMIDlet.strings.get( "s5" ) );
                board.checkAllLines();
                if( phase != 6 )
                    endRound( true );
                break;
                
            case 6:
                // Phase 6 ends with endRound(false), so no new pieces are generated and the player
                // moves again at phase 0.
                Piece.ready = false;
                screen.messageBar.showFooter( GameMIDlet.strings.get( "s6" ) );
                if( !tasks.idle )
                    tasks.flush();
                else
                    endRound( false );
                break;
                
            case 7:
                if( !tasks.idle ) // pending
                    tasks.flush();
                else
                    checkPhase();
                    
                break;
                
            case 8:
                // The game is only flagged as over once the queue is idle or the game has been
                // saved; until then pending tasks keep flushing.
                HighScores.getScore( LevelGenerator.difficulty );
                if( !tasks.idle && !PlayCanvas.saved )
                    tasks.flush(); // finish pending tasks
                else
                    PlayCanvas.gameOver = true;
                break;
                
            default:
                break;
        }
    }
    
    /**
     * A skip in the queue takes priority: the message state is used and the colour scan below is
     * skipped as well.
     */
    public final void finishTurn()
    {
        screen.messageBar.showFooter( "" );
        
        if( tasks.hasSkip )
        {
            PlayCanvas.state = PlayCanvas.STATE_MESSAGE;
            screen.messageBar.showMessage( GameMIDlet.strings.get( "m5" ) );
        }
        else
        {

            PlayCanvas.state = PlayCanvas.STATE_SELECTED;

            // mention the special pieces if the level uses any
            if( LevelGenerator.bombPlaced || LevelGenerator.multPlaced )    
            {
                // Builds a one- or two-line message, putting the bomb line first when both kinds
                // of special piece were placed.
                String msg = "";
                if( LevelGenerator.bombPlaced )
                    msg = GameMIDlet.strings.get( "m1" ) + "\n";
                
                if( LevelGenerator.multPlaced )
                    msg += GameMIDlet.strings.get( "m2" );
                
                screen.messageBar.showMessage( msg );                
            }
            else
            {
                screen.messageBar.showMessage( GameMIDlet.strings.get( "m4" ) );
            }
        }

        // look for a piece on the board with a variant set
        if( tasks.hasColor && !tasks.hasSkip )
        {
            // Any piece holding a variant switches the state to STATE_COLOR, overriding the
            // selection message set above.
            for( int row = 0; row < Board.BOARD_SIZE; row++ )
                for( int col = 0; col < Board.BOARD_SIZE; col++ )
                    if( Board.pieces[row][col] != null && Board.pieces[row][col].variant > -1 )
                    {
                        PlayCanvas.state = PlayCanvas.STATE_COLOR;
                        screen.messageBar.showMessage( GameMIDlet.strings.get( "m6" ) );
                        break;
                    }
        }
        

        // Setting phase 0 makes update() idle until player input starts a new phase.
        phase = 0; // wait for user
    }
    
    public final void checkPhase()
    {
        // Clears the selection so the next move starts without a selected piece.
        Board.selectedPiece = null;
        
        // Entered from phase 7, so phase becomes 3 only if a pending piece is neither a star nor
        // a hunter.
        for( int i = 0; i < tasks.pending.size(); i++ )
        {
            Piece piece;
            if( ( piece = ( Piece )tasks.pending.elementAt( i ) ).type != Piece.TYPE_STAR && piece.type != Piece.TYPE_HUNTER )
                phase = 3;
        }
        
        if( phase != 3 )
            phase = 5; // all checked, check the lines
    }
    
    /**
     * continues true starts a new generation at phase 1; false hands the turn back to the player
     * without generating pieces. Both paths clear pending pieces and redraw the score.
     */
    private final void endRound( boolean continues )
    {
        screen.messageBar.showFooter( "" );
        
        if( continues )
            phase = 1; 
        else
        {
            phase = 0;
            PlayCanvas.state = PlayCanvas.STATE_SELECTED;
            screen.messageBar.showMessage( GameMIDlet.strings.get( "m4" ) );
        }
        
        tasks.clearPending();
        
        screen.messageBar.showScore( getScore() );
    }
    
    /**
     * Requires Board.selectedPiece to be set; x is a column and y a row. Empty cells reachable
     * through up, down, left and right steps are temporarily filled with the selected piece as a
     * marker, so an occupied target other than the piece's own cell gives false.
     */
    public final boolean canReach( int x, int y )
    {        
        Stack points = new Stack();
        Point start = new Point();
        
        Point p = null;
        
        start.x = Board.selectedPiece.col;
        start.y = Board.selectedPiece.row;
        
        points.push( start );
        
        // scanline flood fill from the selected piece, marking free cells with it
        do
        {
            int left, right, row, col, col2;
            int col0 = ( p = ( Point )points.pop() ).x;
            int row0 = p.y;
            
            // Marking the popped cell stops it from being extended or seeded again from its
            // neighbours.
            Board.pieces[row0][col0] = Board.selectedPiece;

            right = col0;
            while( ( col = right + 1 ) < Board.BOARD_SIZE && Board.pieces[row0][col] == null )
            {
                right++;
                Board.pieces[row0][right] = Board.selectedPiece;
            }
            
            left = col0;
            // The index is clamped to 0 rather than -1; when left is already 0 that cell is
            // marked, so the loop stops without going out of bounds.
            while( ( col = left - 1 >= 0? left - 1:0 ) >= 0 && Board.pieces[row0][col] == null )
            {
                left--;
                Board.pieces[row0][left] = Board.selectedPiece;
            }
            
            if( ( row = row0 - 1 ) >= 0 )
            {
                boolean space = false;
                int firstSpace = left;
                
                // Walks right to left over the span and pushes one seed per run of empty cells,
                // using the run's rightmost cell. For a span of columns 2 to 6 with column 4
                // occupied, the seeds are 6 (pushed at column 4) and 3 (pushed at the left edge).
                for( col = right; col >= left; col-- )
                {
                    if( Board.pieces[row][col] == null && !space )
                    {
                        firstSpace = col;
                        space = true;
                    }
                    
                    if( ( Board.pieces[row][col] != null && space ) || ( col == left && space ) )
                    {
                        col2 = firstSpace; 
                        space = false;
                        Point ptop = new Point();
                        ptop.x = col2;
                        ptop.y = row;
                        points.push( ptop );
                    }
                }
            }
                
            if( ( row = row0 + 1 ) < Board.BOARD_SIZE )
            {
                boolean space = false;
                int firstSpace = left;
                
                for( col = right; col >= left; col-- )
                {
                    if( Board.pieces[row][col] == null && !space )
                    {
                        firstSpace = col;
                        space = true;
                    }
                    
                    if( ( Board.pieces[row][col] != null && space ) || ( col == left && space ) )
                    {
                        col2 = firstSpace;
                        space = false;
                        Point pbot = new Point();
                        pbot.x = col2;
                        pbot.y = row;
                        points.push( pbot );
                    }
                }
            }
    
        } while( !points.empty() );
        
        // The target is read before the markers are erased; the erase also clears the start cell,
        // so the piece is written back afterwards.
        boolean reachable = Board.pieces[y][x] == Board.selectedPiece;
        for( int j = 0; j < Board.BOARD_SIZE; j++ )
            for( int k = 0; k < Board.BOARD_SIZE; k++ )
                if( Board.pieces[j][k] == Board.selectedPiece )
                    Board.pieces[j][k] = null;
                
        Board.pieces[Board.selectedPiece.row][Board.selectedPiece.col] = Board.selectedPiece;            
        return reachable;
    }
    
    public final void handlePiece( Piece piece )
    {
        screen.messageBar.showFooter( GameMIDlet.strings.get( "s7" ) );
        
        switch( piece.type )
        {
            case Piece.TYPE_BOMB:
            {
                // clear the piece and its neighbours
                            
                int left = piece.col == 0?piece.col:piece.col - 1;
                // The neighbourhood is clamped at rows and columns 0 and 9. A bomb in a corner
                // covers 2 by 2 cells, and the bomb itself is counted too.
                int right = piece.col == 9?piece.col:piece.col + 1;
                int top = piece.row == 0?piece.row:piece.row - 1;
                int bot = piece.row == 9?piece.row:piece.row + 1;
                
                int p = 0;
                for( int j = top; j <= bot; j++ )
                    for( int k = left; k <= right; k++ )
                    {
                        if( Board.pieces[j][k] != null )
                        {
                            Board.pieces[j][k].setPhase( Piece.PHASE_EXPLODE );
                            tasks.add( Board.pieces[j][k], false );
                            p++;
                        }
                    }

                // Each exploded piece is worth 2 before scaling; 3 pieces at difficulty 2 give 6 +
                // 3 = 9.
                addBonus( p );
            }
            break;
            
            case Piece.TYPE_SKIP:
            {
                // A skip becomes an ordinary hunter with a random variant and is queued again to
                // replay its appearance.
                piece.type = Piece.TYPE_HUNTER;
                piece.extra = -1;
                piece.setPhase( Piece.PHASE_NEW );
                
                piece.variant = RandomUtil.nextInt( 3, LevelGenerator.choiceCount );
                
                tasks.add( piece, false );
            }
            break;
                        
            case Piece.TYPE_COLOR:
            {
                piece.type = Piece.TYPE_HUNTER;
                piece.extra = -1;
                piece.setPhase( Piece.PHASE_NEW );
                
                piece.variant = RandomUtil.nextInt( 3, LevelGenerator.choiceCount ); 
                
                tasks.add( piece, false );
            }
            break;
            
            case Piece.TYPE_MIXER:
                for( int i = 0; i < tasks.pending.size(); i++ )
                {
                    Piece p2;
                    // Converts every pending piece that has a variant and isn't a mult, and always
                    // the piece itself.
                    if( ( ( p2 = ( Piece )tasks.pending.elementAt( i ) ).variant != -1 &&
                          p2.type != Piece.TYPE_MULT ) ||
                        p2 == piece )
                    {
                        p2.type = Piece.TYPE_HUNTER;
                        p2.extra = -1;
                        p2.setPhase( Piece.PHASE_NEW );                    
                        p2.variant = RandomUtil.nextInt( 3, LevelGenerator.choiceCount );
                        
                        tasks.add( p2, false );
                    }                    
                }
            break;
            
            case Piece.TYPE_MULT:
            {
                int left = piece.col == 0?piece.col:piece.col - 1;
                int right = piece.col == 9?piece.col:piece.col + 1;
                int top = piece.row == 0?piece.row:piece.row - 1;
                int bot = piece.row == 9?piece.row:piece.row + 1;

                // extra selects the axis of the two spawn cells. At an edge the clamped cell can
                // be the mult's own occupied cell, so spawnPiece adds nothing there; at column 0 a
                // horizontal mult spawns only on the right.
                switch( piece.extra )
                {
                    case 0: // -
                        spawnPiece( left, piece.row, piece.variant );
                        spawnPiece( right, piece.row, piece.variant );
                    break;
    
                    case 1: // |
                        spawnPiece( piece.col, top, piece.variant );
                        spawnPiece( piece.col, bot, piece.variant );
                    break;
    
                    case 2: // /
                        spawnPiece( right, top, piece.variant );
                        spawnPiece( left, bot, piece.variant );
                    break;
    
                    case 3: // \
                        spawnPiece( left, top, piece.variant );
                        spawnPiece( right, bot, piece.variant );
                    break;

                    default:
                    break;
                }
    
                // The mult itself becomes a hunter with its original variant kept.
                piece.type = Piece.TYPE_HUNTER;
                piece.extra = -1;
                piece.setPhase( Piece.PHASE_NEW );
                
                tasks.add( piece, false );
            }
            break;
                        
            default:
                break;
        }
        
        // Phase 4 flushes the tasks queued above before the lines are checked.
        phase = 4;
    }
    
    private final void spawnPiece( int col, int row, int variant )
    {
        Piece p = null;
        
        // Occupied cells are skipped without any effect, so fewer than two pieces can appear.
        if( Board.pieces[row][col] == null )
        {
            // The new piece goes onto the board and leaves the empty-cell list before it is
            // queued, so later generation does not reuse its cell.
            p = new Piece( screen, Piece.TYPE_HUNTER, variant, new Point( col, row ), -1 );
            Board.pieces[row][col] = p;
            
            Board.removeEmptyCellAt( col, row );
            
            tasks.add( p, false );
        }
    }
    
    /**
     * Causes 1 and 100 use the lower table and causes 10 and 1000 the higher one; lengths outside
     * 5 to 10 and any other cause add 0. For example, length 7 with cause 10 at difficulty 3 gives
     * 25 * 17 / 10 = 42.
     */
    public final void addScore( int length, int cause )
    {
        int addedScore = 0;
        
        switch( cause )
        {
            case 1:
            case 100:
                switch( length )
                {
                    case 5: addedScore += 10; break;
                    case 6: addedScore += 15; break;
                    case 7: addedScore += 20; break;
                    case 8: addedScore += 25; break;
                    case 9: addedScore += 35; break;
                    case 10: addedScore += 45; break;
                }
            break;
            
            case 10:
            case 1000:
                switch( length )
                {
                    case 5: addedScore += 13; break;
                    case 6: addedScore += 18; break;
                    case 7: addedScore += 25; break;
                    case 8: addedScore += 30; break;
                    case 9: addedScore += 40; break;
                    case 10: addedScore += 50; break;
                }
            break;
            
            default:
                break;
        }
        
        score += scaleScore( addedScore );
    }

    public final void addBonus( int pieceCount )
    {
        int bonus = 0;

        bonus += ( pieceCount * 2 );

        score += scaleScore( bonus );
    }
    
    /**
     * Difficulty 2 adds half, rounded down (20 becomes 30, 5 becomes 7); difficulty 3 multiplies
     * by 1.7 and truncates. Difficulty 1 and any other value leave the score unchanged.
     */
    private final int scaleScore( int score )
    {
        switch( LevelGenerator.difficulty )
        {
            case 1:
            break;
            
            case 2:
                score += ( score >> 1 );
            break;
            
            case 3:
                score = ( score * 17 ) / 10;
            break;
        }
        
        return score;
    }

    public static final int getScore()
    {
        return score;
    }
    
    /**
     * Overwrites the shared total directly, with no scaling.
     */
    public static final void setScore( int s )
    {
        score = s;
    }
    
}
