// Stand-in e-mail adapter for the local Parse Server: there is no mail server here, so
// each mail (password reset, e-mail verification) is appended as one JSON line to
// run/mail.jsonl: {"to": ..., "subject": ..., "text": ...}.
// Parse Server 7 calls sendPasswordResetEmail/sendVerificationEmail only when an adapter
// has them; otherwise it builds the mail itself and calls sendMail, as here.
const fs = require('fs');
const path = require('path');

const LOG = path.join(__dirname, 'run', 'mail.jsonl');

module.exports = {
  sendMail({ to, subject, text }) {
    fs.appendFileSync(LOG, JSON.stringify({ to, subject, text }) + '\n');
    return Promise.resolve();
  },
};
