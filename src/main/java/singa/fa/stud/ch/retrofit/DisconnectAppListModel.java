/*
 * Adds nothing to SelectedAppList; it is the same type under another name.
 */
package singa.fa.stud.ch.retrofit;

public class DisconnectAppListModel extends SelectedAppList {
}
