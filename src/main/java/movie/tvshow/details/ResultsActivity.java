package movie.tvshow.details;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class ResultsActivity extends AppCompatActivity {
}
