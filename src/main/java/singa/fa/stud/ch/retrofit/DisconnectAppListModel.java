package singa.fa.stud.ch.retrofit;

public class DisconnectAppListModel extends SelectedAppList {

    public String getPackageName() {
        return getText();
    }
}
