// Stand-in for the campus servers: the quest types of issue 5: news tab, news page, videos.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

class QuestsNews {
    static void Add() {
    }
}
