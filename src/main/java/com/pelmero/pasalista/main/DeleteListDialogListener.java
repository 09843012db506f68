/*
 * Yes button of the delete dialog: it removes a list and the rows tied to it from MainActivity's
 * static database. It deletes the LISTAS row and the adapter entry first. It then walks the list's
 * evaluations, deleting each one together with its categories and their subcategories. Last, it
 * walks the list's students, deleting each one with their attendance and student-evaluation rows.
 */
package com.pelmero.pasalista.main;

import android.database.Cursor;
import android.content.DialogInterface;

import app.school.data.model.ListItem;

class DeleteListDialogListener implements DialogInterface.OnClickListener {
    final MoreMenuListener menuListener;

    DeleteListDialogListener(MoreMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        // The item is read before the adapter entry is removed, so its id stays usable for every
        // cascading delete below.
        ListItem listItem = (ListItem) menuListener.moreButtonListener.adapter.items.get(menuListener.moreButtonListener.holder.getAdapterPosition());

        //eliminar el dato relacionado con las listas
        String queryDeleteList = "DELETE FROM LISTAS where _id = " + listItem.getId();

        MainActivity.database.execSQL(queryDeleteList);

        // The card disappears as soon as the list row is deleted, before the dependent rows are
        // cleared.
        menuListener.moreButtonListener.adapter.items.remove(menuListener.moreButtonListener.holder.getAdapterPosition());
        menuListener.moreButtonListener.adapter.notifyItemRemoved(menuListener.moreButtonListener.holder.getAdapterPosition());
        menuListener.moreButtonListener.adapter.notifyDataSetChanged();

        //eliminar las evaluaciones relacionadas
        String queryEval = "SELECT * FROM EVALUATION WHERE _LIST_ID = " + listItem.getId();

        // try-with-resources closes the evaluation cursor even when a delete inside the loop
        // throws.
        try (Cursor evaluationCursor = MainActivity.database.rawQuery(queryEval, null)) {

            // moveToFirst returns false for a list with no evaluations, which skips the loop
            // entirely.
            if (evaluationCursor.moveToFirst()) {

                while (!evaluationCursor.isAfterLast()) {

                    // Evaluation ids are read as strings and quoted in the delete statements, but
                    // left unquoted in the category select.
                    String evaluationId = evaluationCursor.getString(evaluationCursor.getColumnIndex("_id"));

                    String queryDeleteEval = "DELETE FROM EVALUATION where _id = " + "'"+evaluationId+"'";

                    MainActivity.database.execSQL(queryDeleteEval);

                    // Categories are looked up after their evaluation row is already gone; they
                    // are matched by _EVALUATION_ID alone.
                    String getCategories = "SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = " + evaluationId;

                    try (Cursor categoryCursor = MainActivity.database.rawQuery(getCategories, null)) {

                        if (categoryCursor.moveToFirst()) {


                            while (!categoryCursor.isAfterLast()) {


                                //eliminar las subcategorias que pertenecen a cada categoria
                                String categoryID = categoryCursor.getString(categoryCursor.getColumnIndex("_id"));

                                // Subcategories are removed per category before the categories
                                // themselves, because the category ids are only known from this
                                // cursor.
                                String queryDeleteSubCategory = "DELETE FROM EVALUATION_SUB_CATEGORIES where _CATEGORY_ID = " + "'"+categoryID+"'";

                                MainActivity.database.execSQL(queryDeleteSubCategory);


                                categoryCursor.moveToNext();
                            }

                        }

                    }

                    //eliminar las categorias propias
                    String queryDeleteCategory = "DELETE FROM EVALUATION_CATEGORIES where _EVALUATION_ID = " + "'"+evaluationId+"'";

                    // Runs once per evaluation, after the inner try has already closed the
                    // category cursor.
                    MainActivity.database.execSQL(queryDeleteCategory);

                    evaluationCursor.moveToNext();
                }
            }

        }
        //eliminar los estudiantes si hay
        //cada vez que se elimina un estudiante se debe buscar las asistencias y
        // se eliminan las de esa lista y las evaluaciones de los estudiantes
        String queryStudentsByList = "SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = "
                + listItem.getId();

        // Students are matched by _LISTA_ID. Their attendance and student-evaluation rows are then
        // removed by student id only, with no list filter.
        try (Cursor studentCursor = MainActivity.database.rawQuery(queryStudentsByList, null)) {

            if (studentCursor.moveToFirst()) {

                while (!studentCursor.isAfterLast()) {

                    //eliminar los estudiantes de esa lista
                    String studentID = studentCursor.getString(studentCursor.getColumnIndex("_id"));

                    String deleteStudent = "DELETE FROM ESTUDIANTES where _id = " +"'"+ studentID +"'";

                    MainActivity.database.execSQL(deleteStudent);

                    //ELIMINAR LAS ASISTENCIAS DE ESA LISTA
                    String deleteAssistance = "DELETE FROM ASISTENCIAS where _STUDENT_ID = " +"'"+ studentID +"'";

                    MainActivity.database.execSQL(deleteAssistance);


                    //ELIMINAR LAS EVALUACIONES DE ESTUDIANTES POR EVALUACION DE ESA LISTA
                    String deleteStudentsEval = "DELETE FROM STUDENTS_EVALUATIONS"
                            +" where _STUDENT_ID = " +"'"+ studentID +"'";

                    MainActivity.database.execSQL(deleteStudentsEval);

                    studentCursor.moveToNext();
                }
            }

        }
    }
}
