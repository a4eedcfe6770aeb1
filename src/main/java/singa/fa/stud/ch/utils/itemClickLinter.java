package singa.fa.stud.ch.utils;

public interface itemClickLinter {
    void linkItemClick(int position);

    void linkItemLongClick(int position);
}
