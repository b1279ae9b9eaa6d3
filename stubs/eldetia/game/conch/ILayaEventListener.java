// Stand-in for the Laya engine's event listener type (a renderer cannot run here).
package eldetia.game.conch;

public interface ILayaEventListener {
}
